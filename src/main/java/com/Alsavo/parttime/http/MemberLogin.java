/*
 * Sends the sign-up, login, password-reset, user-agreement and account-removal requests, plus the
 * request for a verification code. Each call builds its own parameters and ApiTool. The code
 * request goes to a separate host with its full path written out, while every other action builds
 * its path from the class name.
 */
package com.Alsavo.parttime.http;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class MemberLogin{

	private String mode = MemberLogin.class.getSimpleName();

	/**
	 * 注册
	 * vc为验证码
	 */
	public void reg(String m_account, String vc, String m_password, String re_m_password, String code, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_account", m_account);
		params.addBodyParameter("vc", vc);
		params.addBodyParameter("m_password", m_password);
		params.addBodyParameter("re_m_password", re_m_password);
		// A second field named code is posted alongside vc; the two are separate keys and both are
		// always sent.
		params.addBodyParameter("code", code);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/reg", params, apiListener);
	}

	/**
	 * 获取验证码
	 */
	public void getCode(String phone, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("phone", phone);
		System.out.println("手机号=="+phone);
		// The controller name is written here as a literal instead of using mode, so renaming this
		// class would move every other path in it but not this one.
		apiTool.postApi("http://sms.parttime.example/index.php/Api/MemberLogin/getCode", params, apiListener);
	}


	/**
	 * 登录
	 */
	public void doLogin(String m_account, String m_password, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_account", m_account);
		params.addBodyParameter("m_password", m_password);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/doLogin", params, apiListener);
	}

	/**
	 * 重置密码
	 */
	public void resetPass(String m_account, String vc, String m_password, String re_m_password, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_account", m_account);
		params.addBodyParameter("vc", vc);
		params.addBodyParameter("m_password", m_password);
		params.addBodyParameter("re_m_password", re_m_password);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/resetPass", params, apiListener);
	}

	/**
	 * 用户协议
	 */
	public void userProtocol(ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		// The only GET in this class, sent with an empty parameter set.
		apiTool.getApi("http://api.parttime.example/index.php/Api/" + mode + "/userProtocol", params, apiListener);
	}

	/**
	 * 清除用户
	 */
	public void delMember(String m_account, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		// Removal is keyed by account (m_account), not by m_id as most MemberCenter calls are.
		params.addBodyParameter("m_account", m_account);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/delMember", params, apiListener);
	}

}
