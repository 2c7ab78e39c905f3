/*
 * Displays an HTML snippet passed in the ad_content extra inside a WebView; the screen sends no
 * request of its own.
 */
package com.Alsavo.parttime.details;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.view.annotation.ViewInject;

public class WebviewAty extends BaseAty {
	 
	@ViewInject(R.id.pager_webview)
	public WebView pager_webview;
	private String ad_content;//内容

	
	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;
	@ViewInject(R.id.aty_title_img_right)
	public ImageView aty_title_img_right;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty_title_img_right.setVisibility(View.GONE);
		aty_title_tv_center.setText("详情");
	
		
		// Needs ad_content to have been read by initialized already. A null base URL leaves
		// relative links and images in the HTML with nothing to resolve against.
		pager_webview.loadDataWithBaseURL(null,ad_content, "text/html",
				"utf-8", null);
	}


	@Override
	protected int getLayoutResId() {
		return R.layout.aty_webview;
	}

	@Override
	protected void initialized() {
		ad_content = getIntent().getExtras().getString("ad_content");//内容
	}

	
	/**
	 * Nothing to fetch here, because the content arrives complete in the intent.
	 */
	@Override
	protected void requestData() {
		
	}

	
}
