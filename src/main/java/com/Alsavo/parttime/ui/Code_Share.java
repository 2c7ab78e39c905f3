/*
 * Share screen: it reads an optional invite code from the starting intent and shows it when
 * present. The share button opens the system chooser with a plain-text message that includes the
 * code if there is one.
 */
package com.Alsavo.parttime.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 分享: 应用或职位, 有邀请码时带上邀请码
 */
public class Code_Share extends BaseAty {
	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;
	@ViewInject(R.id.code_share_tv_code)
	public TextView code_share_tv_code;
	private String code;

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_code_share;
	}

	@Override
	protected void initialized() {
		aty_title_tv_center.setText("分享");
		// Missing extras and a missing key both leave code null; below, an empty string counts the
		// same as no code.
		code = getIntent().getExtras() == null ? null : getIntent().getExtras().getString("code");
		if (code != null && code.length() > 0) {
			code_share_tv_code.setText("我的邀请码：" + code);
		} else {
			code_share_tv_code.setVisibility(View.GONE);
		}
	}

	@Override
	protected void requestData() {
	}

	@OnClick(R.id.code_share_btn_share)
	public void onClick(View v) {
		String text = "学生兼职：找附近的兼职工作";
		if (code != null && code.length() > 0) {
			text += "，注册时填写我的邀请码 " + code;
		}
		// createChooser asks the user to pick the target app every time, even if one was set as
		// the default.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(send, "分享到"));
	}
}
