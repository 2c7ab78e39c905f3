/*
 * Registration screen: once the phone number passes the mobile check it can request an SMS code.
 * Submitting registers the member on the app server once the agreement box is ticked, the required
 * fields are filled and both passwords match. A successful register reply triggers creation of a
 * chat account on a background thread; if that fails, the new member is deleted through delMember,
 * and the delete reply shows a failure tip. onComplete dispatches on substrings of the request
 * URL, and one ProgressDialog stays up across this chain until success, the delete reply or an
 * error dismisses it.
 */
package com.Alsavo.parttime.login;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.MapUtils;
import cn.zero.android.common.view.ClearEditText;

import com.Alsavo.parttime.http.MemberLogin;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.Toolkit;

import java.util.Map;

public class RegisterAty extends BaseAty {
	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;
	@ViewInject(R.id.aty_title_img_right)
	public ImageView aty_title_img_right;

	@ViewInject(R.id.register_clearedit_phone)
	public ClearEditText register_clearedit_phone;
	@ViewInject(R.id.register_clearedit_onepass)
	public ClearEditText register_clearedit_onepass;
	@ViewInject(R.id.register_clearedit_twopass)
	public ClearEditText register_clearedit_twopass;
	@ViewInject(R.id.register_clearedit_invite)
	public ClearEditText register_clearedit_invite;
	@ViewInject(R.id.register_clear_code)
	public ClearEditText register_clear_code;
	@ViewInject(R.id.register_btn_postcode)
	public Button register_btn_postcode;
	@ViewInject(R.id.register_cb_consent)
	public CheckBox register_cb_consent;
	@ViewInject(R.id.register_tv_agreement)
	public TextView register_tv_agreement;
	
	private String phone;
	private String onepass;
	private String twopass;
	private String invitecode;
	private String clearedit_code;
	/**
	 * true means the second password field is masked; its eye click flips the flag and the field's
	 * transformation together.
	 */
	private boolean register_index_two = true;
	private boolean register_index_one = true;

	private MyCount myCount;
	private MemberLogin memberLogin;

	/**
	 * Spans the whole register chain, so it is dismissed only at the chain's end points rather
	 * than after each request.
	 */
	private ProgressDialog pd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty_title_tv_center.setText("注册");
		aty_title_img_right.setVisibility(View.GONE);
		// The agreement box starts ticked; unticking it blocks submit.
		register_cb_consent.setChecked(true);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_register;
	}

	@Override
	protected void initialized() {
		memberLogin = new MemberLogin();
		pd = new ProgressDialog(this);
	}

	@Override
	protected void requestData() {

	}

	@OnClick({ R.id.register_img_oneeyes, R.id.register_img_twoeyes,
			R.id.retrieve_fbtn_ok, R.id.register_btn_postcode ,R.id.register_tv_agreement})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.register_btn_postcode:
			phone = register_clearedit_phone.getText().toString();

			if (Toolkit.isMobile(phone)) {
				showProgressDialog();
				memberLogin.getCode(phone, this);
			} else {
				showTips(R.drawable.error, "手机格式错误");
			}
			break;
		case R.id.register_img_oneeyes:
			if (register_index_one) {
				register_clearedit_onepass
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				register_index_one = false;
			} else {
				register_clearedit_onepass
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				register_index_one = true;
			}
			break;
		case R.id.register_img_twoeyes:
			if (register_index_two) {
				register_clearedit_twopass
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				register_index_two = false;
			} else {
				register_clearedit_twopass
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				register_index_two = true;
			}
			break;
		case R.id.register_tv_agreement:
			startActivity(AgreementAty.class,null);
			break;
		case R.id.retrieve_fbtn_ok:
			phone = register_clearedit_phone.getText().toString();
			onepass = register_clearedit_onepass.getText().toString();
			twopass = register_clearedit_twopass.getText().toString();
			invitecode = register_clearedit_invite.getText().toString();
			clearedit_code = register_clear_code.getText().toString();
			// Checks run in order: agreement first, then required fields (the invite code may be
			// empty), then password match. The first check that fails shows its tip, and nothing
			// is sent.
			if (register_cb_consent.isChecked()) {
				if (!phone.equals("") && !onepass.equals("")
						&& !twopass.equals("") && !clearedit_code.equals("")) {
					if (onepass.equals(twopass)) {
						pd.setMessage(getResources().getString(
								R.string.Is_the_registered));
						pd.show();
						memberLogin.reg(phone, clearedit_code, onepass,
								twopass, invitecode, this);
					} else {
						showTips(R.drawable.error, "两次输入的密码不一致！");
					}
				} else {
					showTips(R.drawable.error, "信息填写不完整！");
				}
			} else {
				showTips(R.drawable.error, "您尚未同意用户协议");
			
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
				// A success flag starts the countdown, which is created once with a length of
				// 60000 ms and a 1000 ms tick, and restarted on later successes.
				if (map.get("flag").equals("success")) {
					showToast("发送成功");
					if (myCount == null) {
						myCount = new MyCount(60 * 1000, 1000);
					}
					myCount.start();
				}
			}
		}
		// A reply whose URL contains reg moves on to chat registration with the phone number as
		// user name, and pd stays visible until that finishes.
		if (requestUrl.contains("reg")) {
			HXregister(phone, twopass);
		}
		// Reached after chat-account creation failed and the member was removed from the app
		// server, so registration ends in failure here.
		if (requestUrl.contains("delMember")) {
			pd.dismiss();
			showTips(R.drawable.error, "注册失败！");
		}
	}

	@Override
	public void onError(Map<String, String> error) {
		super.onError(error);
		// Any request error also closes the register dialog, including one from getCode.
		pd.dismiss();
		System.out.println("错误提示====" + error);

	}

	/**
	 * 环信注册
	 */
	private void HXregister(final String username, final String pwd) {
		// The account call runs on a new thread, and each outcome is posted back with
		// runOnUiThread because views and dialogs must be touched on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					// 调用sdk注册方法
					EMChatManager.getInstance().createAccountOnServer(username,
							"YOUR_CHAT_PASSWORD");
					runOnUiThread(new Runnable() {
						public void run() {
							// The finishing check guards only the user-name save; dismissing the
							// dialog, the tip and finish run either way.
							if (!RegisterAty.this.isFinishing())
								// 保存用户名
								DemoApplication.getInstance().setUserName(
										username);
							pd.dismiss();
							showTips(R.drawable.right_writh, "注册成功！");
							finish();
						}
					});
				} catch (final EaseMobException e) {
					// On failure the member just registered is deleted again via delMember; that
					// reply lands in onComplete and ends with the failure tip.
					runOnUiThread(new Runnable() {
						public void run() {
							if (!RegisterAty.this.isFinishing())
								memberLogin.delMember(phone, RegisterAty.this);
						}
					});

				}
			}
		}).start();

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
			// Shows whole seconds left (e.g. 42999 ms gives 42) and keeps the button disabled
			// until onFinish.
			register_btn_postcode.setText("重新获取("
					+ millisUntilFinished / 1000 + ")");
			register_btn_postcode
					.setBackgroundColor(Color.parseColor("#545454"));
			register_btn_postcode.setTextColor(Color.WHITE);
			register_btn_postcode.setEnabled(false);
		}

		@Override
		public void onFinish() {
			// Restores the label and enables the button so another code can be requested.
			register_btn_postcode.setText("获取验证码");
			register_btn_postcode.setTextColor(Color.WHITE);
			register_btn_postcode.setBackgroundColor(Color.parseColor("#fd2c4c"));
			register_btn_postcode.setEnabled(true);
		}
	}

}
