/*
 * Wraps the two favourites requests. Each method builds a new parameter set holding only the
 * member id and posts it to a path made of the class's simple name plus its own action. Any reply
 * reaches the caller through the given listener.
 */
package com.Alsavo.parttime.http;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Collect{

	private String mode = Collect.class.getSimpleName();

	/**
	 * 收藏的发布
	 */
	public void collectRelease(String m_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/collectRelease", params, apiListener);
	}

	/**
	 * 收藏的公司
	 */
	public void collectCompany(String m_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/collectCompany", params, apiListener);
	}

}
