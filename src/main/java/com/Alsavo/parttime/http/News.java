/*
 * Covers the job listings and their details: the paged list, one listing's details, click
 * registration, sign-up, favourites, company details, comments and keyword search. The paged list
 * is the only GET and carries its filters in the query string; every other action posts form
 * fields. r_id recurs in details, click registration, sign-up and favourites, and company_id
 * recurs in company details, comments and favourites.
 */
package com.Alsavo.parttime.http;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class News{

	private String mode = News.class.getSimpleName();

	/**
	 * 兼职列表（项目）
	 */
	public void news(int p,String area_name, String r_t_id,String area_id,String settlement_period ,ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		// The page number is turned into text, so page 3 goes out as "3". The four filters after
		// it are added unconditionally.
		params.addQueryStringParameter("p", String.valueOf(p));
		params.addQueryStringParameter("area_name", area_name);
		params.addQueryStringParameter("r_t_id", r_t_id);
		params.addQueryStringParameter("area_id", area_id);
		params.addQueryStringParameter("settlement_period", settlement_period);
		// The action segment is written News with a capital N, unlike this method's lowercase
		// name.
		apiTool.getApi("http://api.parttime.example/index.php/Api/" + mode + "/News", params, apiListener);
	}

	/**
	 * 发布信息
	 */
	public void newsInfo(String r_id,String m_id,ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("r_id", r_id);
		params.addBodyParameter("m_id", m_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/newsInfo", params, apiListener);
	}

	/**
	 * 登记点击
	 */
	public void enroll(String r_id,ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("r_id", r_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/enroll", params, apiListener);
	}

	/**
	 * 报名
	 */
	public void signUp(String m_id ,String r_id,String job_time,ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id );
		params.addBodyParameter("r_id", r_id );
		// job_time is posted as the caller's text, with no format applied here.
		params.addBodyParameter("job_time", job_time );
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/signUp", params, apiListener);
	}

	/**
	 * 添加收藏
	 */
	public void addCollect(String m_id,String type,String company_id,String r_id,ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		// Both company_id and r_id are posted on every call alongside type, whichever of them the
		// caller fills.
		params.addBodyParameter("type", type);
		params.addBodyParameter("company_id", company_id);
		params.addBodyParameter("r_id", r_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/addCollect", params, apiListener);
	}

	/**
	 * 公司详情
	 */
	public void companyInfo(String company_id,ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("company_id", company_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/companyInfo", params, apiListener);
	}


	/**
	 * 查看更多评论
	 */
	public void comment(String company_id,ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("company_id", company_id);
		// comment and companyInfo send the same single field and differ only in the action
		// segment.
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/comment", params, apiListener);
	}

	/**
	 * 搜索
	 */
	public void search(String keywords,ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		// Search sends only the keyword text and no page number, unlike the paged list built by
		// news.
		params.addBodyParameter("keywords", keywords);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/search", params, apiListener);
	}

}
