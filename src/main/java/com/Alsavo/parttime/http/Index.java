/*
 * Issues the home-page, district and nearby-job requests. Home and district post one area name in
 * the form body. The nearby list sends all its filters as query-string parameters through a GET.
 * Each call builds its own RequestParams and ApiTool, so calls share no request state.
 */
package com.Alsavo.parttime.http;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Index{

	/**
	 * Taken from the class's simple name, so renaming the class changes the path of every request
	 * built below.
	 */
	private String mode = Index.class.getSimpleName();

	/**
	 * 首页
	 */
	public void index(String area_name, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("area_name", area_name);
		// The action segment is capitalised, so this path ends in Index, not index.
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/Index", params, apiListener);
	}

	/**
	 * 小区
	 */
	public void district(String area_name, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("area_name", area_name);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/district", params, apiListener);
	}

	/**
	 * 附近兼职
	 */
	public void NearBy(String type, String area_name, int p, String settlement, String job_type, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("area_name", area_name);
		// The page number arrives as an int and is turned into text, so page 2 goes out as "2".
		params.addQueryStringParameter("p", String.valueOf(p));
		params.addQueryStringParameter("settlement", settlement);
		params.addQueryStringParameter("job_type", job_type);
		apiTool.getApi("http://api.parttime.example/index.php/Api/" + mode + "/NearBy", params, apiListener);
	}

}
