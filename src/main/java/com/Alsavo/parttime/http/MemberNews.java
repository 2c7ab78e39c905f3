/*
 * Handles the member's messages, avatars and friend list. Listing, reading and deleting messages
 * are posts with body fields. Avatar lookup and the friend list are GETs carrying query-string
 * fields. Each call builds its own parameters and ApiTool, and the listener receives the reply.
 */
package com.Alsavo.parttime.http;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class MemberNews{

	private String mode = MemberNews.class.getSimpleName();

	/**
	 * 消息
	 */
	public void newsList(String m_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/newsList", params, apiListener);
	}

	/**
	 * 单个获取用户头像/// 批量获取用户头像
	 */
	public void gainHead(String  m_id,String head_list, ApiListener apiListener)
	{
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
        // Both keys are added on every call, whichever lookup is wanted, and nothing in this
        // method builds or checks the layout of head_list.
        params.addQueryStringParameter("m_id", m_id);
        params.addQueryStringParameter("head_list", head_list);
		apiTool.getApi("http://api.parttime.example/index.php/Api/" + mode + "/gainHead", params, apiListener);
	}

	/**
	 * 好友列表
	 */
	public void friendList(String m_account, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		// The friend list is keyed by account name, not by m_id as newsList is.
		params.addQueryStringParameter("m_account", m_account);
		apiTool.getApi("http://api.parttime.example/index.php/Api/" + mode + "/friendList", params, apiListener);
	}

	/**
	 * 阅读
	 */
	public void readNews(String message_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		// readNews and delNews each act on one message through message_id alone and send no member
		// id.
		params.addBodyParameter("message_id", message_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/readNews", params, apiListener);
	}

	/**
	 * 删除消息
	 */
	public void delNews(String message_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("message_id", message_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/delNews", params, apiListener);
	}

}
