/*
 * Sends account-setting requests (password change, feedback, about page) to the Setting
 * controller, using one fresh parameter set and ApiTool per call, with replies delivered to the
 * caller's listener.
 */
package com.Alsavo.parttime.http;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Setting {

    /**
     * Resolves to "Setting", used as the path segment before each action name.
     */
    private String mode = Setting.class.getSimpleName();

    /**
     * 密码修改
     *
     * @param m_id   会员ID
     * @param m_password    原密码
     * @param news_m_password 新密码
     * @param re_m_password 再次输入新密码
     */
    public void editPass(String m_id,String m_password,String news_m_password,String re_m_password,ApiListener apiListener)
    {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("m_password", m_password);
        params.addBodyParameter("news_m_password", news_m_password);
        params.addBodyParameter("re_m_password", re_m_password);
        // Both new-password fields are forwarded unchanged; no match check happens on this side
        // before the request.
        apiTool.postApi("http://api.jobs.example/index.php/Api/" + mode + "/editPass", params, apiListener);
    }

    /**
     * 意见反馈
     *
     * @param m_id    用户ID
     * @param content 反馈内容
     */
    public void addFeedback(String m_id,String content,ApiListener apiListener)
    {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("content",content);
        apiTool.postApi("http://api.jobs.example/index.php/Api/" + mode + "/addFeedback", params, apiListener);

    }

    /**
     * 关于我们
     */
    public void aboutUs(ApiListener apiListener)
    {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // Posts an empty body: the endpoint takes no input, but the request still goes through
        // postApi like the others.
        apiTool.postApi("http://api.jobs.example/index.php/Api/" + mode + "/aboutUs", params, apiListener);
    }
}
