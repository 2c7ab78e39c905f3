/*
 * Feedback form: the user types a message and taps submit, which sends it with the signed-in
 * user's m_id through Setting.addFeedback, with this activity as the listener. The reply arrives
 * in onComplete, which shows the server's message.
 */
package com.Alsavo.parttime.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.FButton;

import com.Alsavo.parttime.http.Setting;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class OpinionAty extends BaseAty {
	@ViewInject(R.id.aty_title_tv_center) public TextView aty_title_tv_center;
	@ViewInject(R.id.aty_title_img_right) public ImageView aty_title_img_right;
	@ViewInject(R.id.opinion_edit) public EditText opinion_edit;
	@ViewInject(R.id.opinion_fbtn_put) public FButton opinion_fbtn_put;
	private Setting setting;
	private String m_id;
	private String opinion_content;
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_opinion;
	}

	@Override
	protected void initialized() {
		setting = new Setting();
		// Read once from the application's stored user info, so every submission from this screen
		// uses this value.
		m_id = super.application.getUserInfo().get("m_id");
	}

	@Override
	protected void requestData() {

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty_title_tv_center.setText("意见与反馈");
		aty_title_img_right.setVisibility(View.GONE);
	}
	@OnClick({R.id.opinion_fbtn_put})
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.opinion_fbtn_put:
			// The text is sent as entered, even when empty. The progress dialog is shown before
			// the request so that it covers the wait.
			opinion_content = opinion_edit.getText().toString();
			showProgressDialog();
			setting.addFeedback(m_id, opinion_content, this);
			break;
		default:
			break;
		}
	}
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		// Only replies whose URL contains addFeedback are handled. The tip shows the parsed
		// message field with the success icon, whatever the reply's other fields hold.
		if (requestUrl.contains("addFeedback")) {
			Map<String, String> maps = JSONUtils.parseKeyAndValueToMap(jsonStr);
			showTips(R.drawable.right_writh, maps.get("message"));
		}
	}

}
