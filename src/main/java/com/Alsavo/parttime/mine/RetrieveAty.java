/*
 * Resets the payment PIN: the user enters a phone number, requests an SMS code, then enters the
 * code and a new six-digit PIN twice. The code button checks the phone format before calling
 * MemberLogin.getCode, and a successful reply starts a 60-second countdown that disables the
 * button. The confirm button checks both PIN entries locally and then calls
 * MemberCenter.resetPayPass. Both requests report to onComplete, which tells them apart by URL.
 * The two eye icons toggle the masking of the two PIN fields independently.
 */
package com.Alsavo.parttime.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.MapUtils;
import cn.zero.android.common.view.ClearEditText;

import com.Alsavo.parttime.http.MemberCenter;
import com.Alsavo.parttime.http.MemberLogin;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.Toolkit;

import java.util.Map;

public class RetrieveAty extends BaseAty {
	
	@ViewInject(R.id.aty_title_tv_center)public TextView aty_title_tv_center;
	@ViewInject(R.id.aty_title_img_right)public ImageView aty_title_img_right;
	@ViewInject(R.id.retrieve_clear_phone)public ClearEditText retrieve_clear_phone;//手机号码
	@ViewInject(R.id.retrieve_clear_code)public ClearEditText retrieve_clear_code;//验证码
	@ViewInject(R.id.retrieve_clearedit_newpass)public ClearEditText retrieve_clearedit_newpass;//新密码
	@ViewInject(R.id.retrieve_clearedit_newtwopass)public ClearEditText retrieve_clearedit_newtwopass;//确认新密码
	@ViewInject(R.id.retrieve_btn_postcode)public Button retrieve_btn_postcode;//获取验证码
	@ViewInject(R.id.retrieve_img_eyes)public ImageView retrieve_img_eyes;//密码可见
	/**
	 * True while the first PIN field is masked, matching the password input type set in onCreate.
	 * Each tap on its eye icon flips it.
	 */
	private boolean retrieve_index = true;//false:可见
	/**
	 * The same flag for the confirmation field and its eye icon.
	 */
	private boolean retrieve_twoindex = true;//false:可见
	
	private MemberCenter memberCenter;
	private MemberLogin memberLogin;
	/**
	 * Created on the first successful code request and reused after that; cancelled in onDestroy.
	 */
	private MyCount myCount;
	private String phone;
	private String code_vc;
	private String newpass;
	private String newtwopass;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_retrieve;
	}

	@Override
	protected void initialized() {
		memberCenter = new MemberCenter();
		memberLogin = new MemberLogin();
	}

	@Override
	protected void requestData() {

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty_title_tv_center.setText("找回支付密码");
		aty_title_img_right.setVisibility(View.GONE);
		// Numeric keyboards for the phone and both PIN fields, the PIN fields masked. Digits-only
		// and length are still checked on submit.
		retrieve_clearedit_newpass.setHint("请设置六位数字支付密码");
		retrieve_clearedit_newpass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		retrieve_clearedit_newtwopass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		retrieve_clear_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
	}
	
	@OnClick({R.id.retrieve_btn_postcode,R.id.retrieve_fbtn_ok,R.id.retrieve_img_eyes,R.id.retrieve_img_twoeyes})
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.retrieve_btn_postcode:
			phone = retrieve_clear_phone.getText().toString();
			// An invalid number shows a tip and sends nothing, so no countdown starts.
			if (Toolkit.isMobile(phone)) {
				showProgressDialog();
				memberLogin.getCode(phone, this);
			}else{
				showTips(R.drawable.error, "手机格式错误");
			}
			break;
		case R.id.retrieve_fbtn_ok:
			phone = retrieve_clear_phone.getText().toString();
			code_vc = retrieve_clear_code.getText().toString();
			newpass = retrieve_clearedit_newpass.getText().toString();
			newtwopass = retrieve_clearedit_newtwopass.getText().toString();
			// Each entry must be digits only and exactly six long, and every failure shows the
			// same message. "12a456" fails the regex. "12345" passes it but fails the length
			// check. "123456" in both fields sends the request with the phone and code as typed.
			if (!newpass.matches("[0-9]+")) {
				showTips(R.drawable.error, "请设置六位数字支付密码！");
			}else if (!newtwopass.matches("[0-9]+")) {
				showTips(R.drawable.error, "请设置六位数字支付密码！");
			}else if (newpass.length()==6 && newtwopass.length()==6) {
				
				showProgressDialog();
				memberCenter.resetPayPass(phone, newpass, newtwopass, code_vc, this);
			}else{
				showTips(R.drawable.error, "请设置六位数字支付密码！");
			}
			break;
		case R.id.retrieve_img_eyes://密码可见
			if (retrieve_index) {
				// Plain text shows the digits; the next tap restores the password masking.
				retrieve_clearedit_newpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());	
				retrieve_index = false;
			}else{
				retrieve_clearedit_newpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				retrieve_index = true;
			}
			break;
		case R.id.retrieve_img_twoeyes://密码可见
			if (retrieve_twoindex) {
				retrieve_clearedit_newtwopass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());	
				retrieve_twoindex = false;
			}else{
				retrieve_clearedit_newtwopass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				retrieve_twoindex = true;
			}
			break;
		}
	}
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> maps = JSONUtils.parseKeyAndValueToMap(jsonStr);
		// The countdown starts only for a getCode reply that parses to a non-empty map with flag
		// equal to success. Other getCode replies change nothing here.
		if (requestUrl.contains("getCode") && !MapUtils.isEmpty(maps) && maps.get("flag").equals("success")) {
			showToast("发送成功");
			if (myCount == null) {
				myCount = new MyCount(60000, 1000);
			}
			// start() on the reused timer begins a new 60-second run.
			myCount.start();
		}
		// A resetPayPass reply shows its message and closes the screen, whatever its flag.
		if (requestUrl.contains("resetPayPass")) {
			showTips(R.drawable.right_writh, maps.get("message"));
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

	/**
	 * Drives the code button's cooldown: 60000 ms in total, with a tick every 1000 ms.
	 */
	final class MyCount extends CountDownTimer {  
	       public MyCount(long millisInFuture, long countDownInterval) {  
	          super(millisInFuture, countDownInterval);  
	       }  
	         
	       public void onTick(long millisUntilFinished) {  
	        	// Seconds left come from integer division, so 59800 ms shows 59. The button is
	        	// disabled on every tick, so no new code can be requested from it until the
	        	// countdown ends.
	        	retrieve_btn_postcode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
	        	retrieve_btn_postcode.setBackgroundColor(Color.parseColor("#545454"));
	        	retrieve_btn_postcode.setTextColor(Color.WHITE);
	        	retrieve_btn_postcode.setEnabled(false);
	       }  
	  
	       public void onFinish() {  
	        	// Restores the label and colour and enables the button again for a new request.
	        	retrieve_btn_postcode.setText("获取验证码");
	        	retrieve_btn_postcode.setTextColor(Color.WHITE);
	        	retrieve_btn_postcode.setBackgroundColor(Color.parseColor("#fd2c4c"));
	        	retrieve_btn_postcode.setEnabled(true);
	       }  
	    }
}
