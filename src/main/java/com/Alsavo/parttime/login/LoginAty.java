/*
 * Login screen: it checks the phone number and password on the device, sends them through
 * MemberLogin, and on a successful reply stores the member's info and login state, then signs the
 * member in to the chat service under their account before closing. The register and
 * forgot-password links open their own screens. The progress dialog shown before the request is
 * taken down by BaseAty.onComplete, which this onComplete calls first.
 */
package com.Alsavo.parttime.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.Alsavo.parttime.config.Config;
import com.Alsavo.parttime.http.MemberLogin;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.Toolkit;

import java.util.Map;

/**
 * 登录
 */
public class LoginAty extends BaseAty {
	@ViewInject(R.id.login_et_phone)
	private EditText login_et_phone;
	@ViewInject(R.id.login_et_password)
	private EditText login_et_password;
	@ViewInject(R.id.aty_title_tv_center)
	private TextView aty_title_tv_center;

	private MemberLogin memberLogin;

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_login;
	}

	@Override
	protected void initialized() {
		aty_title_tv_center.setText("登录");
		memberLogin = new MemberLogin();
	}

	@Override
	protected void requestData() {
	}

	@OnClick({R.id.login_btn_login, R.id.login_tv_register, R.id.login_tv_forget})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login:
			String phone = login_et_phone.getText().toString();
			String password = login_et_password.getText().toString();
			// The order fixes which message appears: a bad phone number is reported first, and an
			// empty password only once the number passes.
			if (!Toolkit.isMobile(phone)) {
				showTips(R.drawable.error, "请输入正确的手机号");
			} else if (password.length() == 0) {
				showTips(R.drawable.error, "请输入密码");
			} else {
				showProgressDialog();
				// The reply comes back to this screen's ApiListener callbacks: onComplete here, or
				// BaseAty's onError and onException, which also close the dialog.
				memberLogin.doLogin(phone, password, this);
			}
			break;
		case R.id.login_tv_register:
			startActivity(RegisterAty.class, null);
			break;
		case R.id.login_tv_forget:
			startActivity(ForgetAty.class, null);
			break;
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		// The reply's "data" field is itself a JSON object; its key/value pairs, such as m_id and
		// m_account, become the stored user info.
		Map<String, String> data = JSONUtils.parseKeyAndValueToMap(JSONUtils.parseKeyAndValueToMap(jsonStr).get("data"));
		application.setUserInfo(data);
		// MainAty checks this flag before it opens the news and mine tabs.
		Config.setLoginState(true);
		// 环信登录, 用户名为手机号; 在本机首次登录的会员先得到环信账号 (已有时抛出)
		try {
			EMChatManager.getInstance().createAccountOnServer(data.get("m_account"), "YOUR_CHAT_PASSWORD");
		} catch (EaseMobException e) {
		}
		// All three callbacks are empty, so the screen shows its tip and closes without waiting
		// for the chat login to finish.
		EMChatManager.getInstance().login(data.get("m_account"), "YOUR_CHAT_PASSWORD", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		showTips(R.drawable.right_writh, "登录成功");
		finish();
	}
}
