/*
 * Posts salary and red-packet lookups for one member to the Salary controller, each through a
 * fresh RequestParams and ApiTool, with the reply going to the given listener.
 */
package com.Alsavo.parttime.http;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

/**
 * 收入控制器
 *
 */

public class Salary {


    /**
     * Resolves to "Salary", the controller segment in both request paths.
     */
    private String mode = Salary.class.getSimpleName();

    /**
     * 我的工资
     *
     * @param m_id   会员ID
     */
    public void mySalary(String m_id,ApiListener apiListener )
    {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        apiTool.postApi("http://api.jobs.example/index.php/Api/" + mode + "/mySalary", params, apiListener);
    }

    /**
     * 我的红包
     *
     * @param m_id   会员ID
     */
    public void redPacket(String m_id,ApiListener apiListener )
    {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        // Same body as mySalary; only the endpoint name differs.
        apiTool.postApi("http://api.jobs.example/index.php/Api/" + mode + "/redPacket", params, apiListener);
    }


}
