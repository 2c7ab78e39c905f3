/*
 * Shows the user agreement. When data is requested it shows a loading state and asks the server
 * for the protocol text through MemberLogin, with this activity as listener. It then renders the
 * returned HTML in a WebView.
 */
package com.Alsavo.parttime.login;

import android.os.Bundle;
import android.webkit.WebView;

import cn.zero.android.common.util.JSONUtils;

import com.Alsavo.parttime.http.MemberLogin;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

public class AgreementAty extends BaseAty {

	@ViewInject(R.id.agreement_web)
	public WebView agreement_web;

	private MemberLogin memberLogin;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_agreement;
	}

	@Override
	protected void initialized() {
		memberLogin = new MemberLogin();
	}

	@Override
	protected void requestData() {
		showProgressContent();
		memberLogin.userProtocol(this);
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		// The reply is parsed twice: the outer object's data field is itself a JSON object whose
		// content entry holds the HTML.
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		Map<String, String> dataMap = JSONUtils.parseKeyAndValueToMap(map
				.get("data"));
		String content = dataMap.get("content");
		// Loaded as UTF-8 HTML with no base URL.
		agreement_web
				.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}
}
