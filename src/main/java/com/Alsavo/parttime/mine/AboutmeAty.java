/*
 * Shows an about-us page. initialized creates the Setting client, requestData shows a loading
 * state and asks that client for the content, and onComplete takes HTML from the reply and renders
 * it in the web view. Replies are matched by request URL, so only one containing "aboutUs" is
 * handled here.
 */
package com.Alsavo.parttime.mine;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.Alsavo.parttime.http.Setting;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

/**
 * 关于我们
 */
public class AboutmeAty extends BaseAty{
	private Setting setting;
	
	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;
	@ViewInject(R.id.aty_title_img_right)
	public ImageView aty_title_img_right;
	
	@ViewInject(R.id.aboutme_web)
	public WebView aboutme_web;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty_title_tv_center.setText("关于我们");
		aty_title_img_right.setVisibility(View.GONE);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_aboutme;
	}

	@Override
	protected void initialized() {
		// requestData relies on this client, so it has to exist before any request is made.
		setting = new Setting();
		
	}

	@Override
	protected void requestData() {
		showProgressContent();
		setting.aboutUs(this);
	}
	
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		if (requestUrl.contains("aboutUs")) {
			// The reply is parsed in two levels: the root map's "data" string is parsed again, and
			// its "about_us" value is the HTML shown.
			Map<String, String> rootMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
			Map<String, String> dataMap = JSONUtils.parseKeyAndValueToMap(rootMap
					.get("data"));
			String about_us = dataMap.get("about_us");

			// With a null base URL the HTML is loaded as raw text/html in UTF-8.
			aboutme_web.loadDataWithBaseURL(null, about_us, "text/html",
					"utf-8", null);
		}
	}
}
