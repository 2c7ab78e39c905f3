/*
 * Password-reset screen: the user enters a phone number, requests an SMS code, types the code and
 * a new password twice, and submits. Button clicks start requests through MemberLogin with this
 * activity as listener, and onComplete tells the replies apart by substrings of the request URL. A
 * successful code request starts a 60-second CountDownTimer that disables the code button and
 * shows the seconds left; onDestroy cancels it. Two flags track whether each password field is
 * shown in plain text.
 */
package com.Alsavo.parttime.login;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.MapUtils;
import cn.zero.android.common.view.ClearEditText;
import cn.zero.android.common.view.FButton;

import com.Alsavo.parttime.http.MemberLogin;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.Toolkit;

import java.util.Map;

public class ForgetAty extends BaseAty {

	@ViewInject(R.id.retrieve_clear_phone)
	public ClearEditText retrieve_clear_phone;
	@ViewInject(R.id.retrieve_clearedit_newpass)
	public ClearEditText retrieve_clearedit_newpass;
	@ViewInject(R.id.retrieve_clearedit_newtwopass)
	public ClearEditText retrieve_clearedit_newtwopass;
	@ViewInject(R.id.retrieve_clear_code)
	public ClearEditText retrieve_clear_code;
	@ViewInject(R.id.retrieve_btn_postcode)
	public Button retrieve_btn_postcode;
	@ViewInject(R.id.retrieve_fbtn_ok)
	public FButton retrieve_fbtn_ok;
	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;
	@ViewInject(R.id.aty_title_img_right)
	public ImageView aty_title_img_right;
	
	private MyCount myCount;
	/**
	 * true means the first new-password field is currently masked; each eye click flips both the
	 * flag and the field's transformation.
	 */
	private boolean retrieve_index = true;
	private boolean retrieve_twoindex = true;

	private MemberLogin memberLogin;
	private String vc;
	private String phone;
	private String onepass;
	private String twopass;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty_title_tv_center.setText("忘记密码");
		aty_title_img_right.setVisibility(View.GONE);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_retrieve;
	}

	@Override
	protected void initialized() {
		memberLogin = new MemberLogin();
	}

	@Override
	protected void requestData() {
	}

	@OnClick({ R.id.retrieve_fbtn_ok, R.id.retrieve_btn_postcode,
			R.id.retrieve_img_eyes, R.id.retrieve_img_twoeyes })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.retrieve_fbtn_ok:
			phone = retrieve_clear_phone.getText().toString();
			onepass = retrieve_clearedit_newpass.getText().toString();
			twopass = retrieve_clearedit_newtwopass.getText().toString();
			vc = retrieve_clear_code.getText().toString();
			// Only equality is checked here; empty fields or a wrong code are left to the server's
			// reply.
			if (onepass.equals(twopass)) {
				showProgressDialog();
				memberLogin.resetPass(phone, vc, onepass, twopass, this);
			} else {
				showTips(R.drawable.error, "两次输入的密码不一致！");
			}
			break;
		case R.id.retrieve_btn_postcode:
			phone = retrieve_clear_phone.getText().toString();
			// The phone number is validated before asking for a code, so a malformed number never
			// reaches the server.
			if (Toolkit.isMobile(phone)) {
				showProgressDialog();
				memberLogin.getCode(phone, this);
			} else {
				showTips(R.drawable.error, "手机格式错误");
			}
			break;
		case R.id.retrieve_img_eyes:
			if (retrieve_index) {
				retrieve_clearedit_newpass
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				retrieve_index = false;
			} else {
				retrieve_clearedit_newpass
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				retrieve_index = true;
			}
			break;
		case R.id.retrieve_img_twoeyes:
			if (retrieve_twoindex) {
				retrieve_clearedit_newtwopass
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				retrieve_twoindex = false;
			} else {
				retrieve_clearedit_newtwopass
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				retrieve_twoindex = true;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);

		if (requestUrl.contains("getCode")) {
			if (!MapUtils.isEmpty(map)) {
				// Only a success flag starts the countdown, and any other reply leaves the button
				// enabled. The timer is created once and reused, so a later success restarts the
				// same count of 60 * 1000 ms with a tick every 1000 ms.
				if (map.get("flag").equals("success")) {
					showToast("发送成功");
					if (myCount == null) {
						myCount = new MyCount(60 * 1000, 1000);
					}
					myCount.start();
				}
			}
		}
		// The reset reply is shown as a tip carrying the server's message, and the screen closes
		// whatever that message says.
		if (requestUrl.contains("resetPass")) {
			showTips(R.drawable.right_writh, map.get("message"));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen.
		if (myCount != null) {
			myCount.cancel();
		}
		super.onDestroy();
	}

	final class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division turns the remaining milliseconds into whole seconds, e.g. 59400 ms
			// shows as 59; the button stays disabled for the whole count.
			retrieve_btn_postcode.setText("重新获取(" + millisUntilFinished / 1000
					+ ")");
			retrieve_btn_postcode.setBackgroundColor(Color.parseColor("#545454"));
			retrieve_btn_postcode.setTextColor(Color.WHITE);
			retrieve_btn_postcode.setEnabled(false);
		}

		@Override
		public void onFinish() {
			// When time runs out, the label, colors and enabled state are restored so a new code
			// can be requested.
			retrieve_btn_postcode.setText("获取验证码");
			retrieve_btn_postcode.setTextColor(Color.WHITE);
			retrieve_btn_postcode.setBackgroundColor(Color.parseColor("#fd2c4c"));
			retrieve_btn_postcode.setEnabled(true);
		}
	}

}
