/*
 * Wraps the part-time job endpoints of the server API as one method per action. Each call packs
 * its arguments into a fresh set of POST body parameters and hands them, with the URL and the
 * caller's listener, to a new ApiTool. The only state is mode, the class's simple name, which
 * forms the controller segment of every URL. The methods therefore share no data and can be called
 * in any order, and results reach the caller only through the ApiListener passed in.
 */
package com.Alsavo.parttime.http;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

/**
 * 兼职控制器
 */
public class PartTime {

	/**
	 * Resolves to "PartTime", so jobList posts to the path Api/PartTime/jobList; renaming the
	 * class changes every endpoint path in this file.
	 */
	private String mode = PartTime.class.getSimpleName();


	/**
	 * 接单大厅
	 * 
	 * @param m_id   会员ID
	 * @param type   按个数要求筛选接单人无此值不填 
	 */
	public void jobList(String m_id,String type,ApiListener apiListener ) {
		// Each call builds its own params and tool as locals, so two requests never share a body.
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("type", type);
		// The method name doubles as the last path segment, the pattern every request in this
		// class follows.
		apiTool.postApi("http://api.jobs.example/index.php/Api/" + mode + "/jobList", params, apiListener);
	}

	/**
	 * 任务详情
	 * 
	 * @param sign_id  报名ID
	 */
	public void jobInfo(String sign_id,ApiListener apiListener ) {
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("sign_id", sign_id);
		apiTool.postApi("http://api.jobs.example/index.php/Api/" + mode + "/jobInfo", params, apiListener);
	}
	/**
	 * 接单会员列表
	 * 
	 * @param r_id   发单ID
	 */
	public void memberList(String r_id,ApiListener apiListener ) {
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("r_id", r_id);
		apiTool.postApi("http://api.jobs.example/index.php/Api/" + mode + "/memberList", params, apiListener);
	}

	/**
	 * 会员详情
	 * 
	 * @param m_id   会员ID
	 */
	public void memberInfo(String m_id,ApiListener apiListener ) {
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		apiTool.postApi("http://api.jobs.example/index.php/Api/" + mode + "/memberInfo", params, apiListener);
	}

	/**
	 * 会员评价
	 * 
	 * @param sign_id   报名ID
	 * @param m_id      被评价
	 * @param m_c_describe    发单人对接单人评级
	 * @param m_c_payment     接单人对发单人的评级
	 * @param content   内容
	 */
	public void addComment(String sign_id,String m_id,String m_c_describe,String m_c_payment,String content,ApiListener apiListener ) {
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("sign_id", sign_id);
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("m_c_describe", m_c_describe);
		params.addBodyParameter("m_c_payment", m_c_payment);
		params.addBodyParameter("content", content);
		// All five fields go in one request; which of the two ratings is meaningful depends on who
		// rates whom, and the server receives both as given.
		apiTool.postApi("http://api.jobs.example/index.php/Api/" + mode + "/addComment", params, apiListener);
	}

	/**
	 * 会员的接单取消或发单会员不满意 ,任务作废
	 * 
	 * @param sign_id   报名ID
	 * @param type      从哪台参传递过来    1---表示  接单取消   2---表示 发单取消
	 */
	public void cancel(String sign_id,String type,ApiListener apiListener ) {
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("sign_id", sign_id);
		params.addBodyParameter("type", type);
		// The same sign_id endpoint serves both sides of the job; type alone tells the server
		// which side gave up.
		apiTool.postApi("http://api.jobs.example/index.php/Api/" + mode + "/cancel", params, apiListener);
	}

	/**
	 * 确定发单会员（发车会员对接单会员满意）
	 * 
	 * @param sign_id   报名ID
	 */
	public void makeSure(String sign_id,ApiListener apiListener ) {
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("sign_id", sign_id);
		apiTool.postApi("http://api.jobs.example/index.php/Api/" + mode + "/makeSure", params, apiListener);
	}

	/**
	 * 提醒接单会员
	 * 
	 * @param sign_id   报名ID
	 */
	public void remind(String sign_id,ApiListener apiListener ) {
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("sign_id", sign_id);
		apiTool.postApi("http://api.jobs.example/index.php/Api/" + mode + "/remind", params, apiListener);
	}




}
