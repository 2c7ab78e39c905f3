/*
 * Changes the payment password. The OK button reads the old password and two copies of a new
 * six-digit one, checks the new values locally, and calls MemberCenter.editPayPass with the member
 * id only if every check passes. All three fields take numeric masked input, and the checkbox
 * toggles whether their text is visible. When the editPayPass reply arrives its message is shown
 * and the screen stays open.
 */
package com.Alsavo.parttime.mine;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.ClearEditText;

import com.Alsavo.parttime.http.MemberCenter;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class AlterAty extends BaseAty{
	/**
	 * These hold the values read on the last submit: the old password, the new password and its
	 * repeat.
	 */
	private String m_pay_password,news_m_pay_password,re_m_pay_password;
	private String m_id;
	private MemberCenter memberCenter;
	
	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;
	@ViewInject(R.id.aty_title_img_right)
	public ImageView aty_title_img_right;
	
	@ViewInject(R.id.alter_clearrdit_oldpass)
	public ClearEditText alter_clearrdit_oldpass;
	@ViewInject(R.id.alter_clearrdit_newonepass)
	public ClearEditText alter_clearrdit_newonepass;
	@ViewInject(R.id.alter_clearrdit_newtwopass)
	public ClearEditText alter_clearrdit_newtwopass;
	@ViewInject(R.id.alter_cb_showpass)
	public CheckBox alter_cb_showpass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty_title_tv_center.setText("修改支付密码");
		aty_title_img_right.setVisibility(View.GONE);
		
		//设置数字输入
		alter_clearrdit_oldpass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		alter_clearrdit_newonepass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		alter_clearrdit_newtwopass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		alter_cb_showpass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					// Checked swaps all three fields to plain display; unchecked restores the
					// mask.
					if(isChecked){
						alter_clearrdit_oldpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						alter_clearrdit_newonepass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						alter_clearrdit_newtwopass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					}else{
						alter_clearrdit_oldpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
						alter_clearrdit_newonepass.setTransformationMethod(PasswordTransformationMethod.getInstance());
						alter_clearrdit_newtwopass.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
			}
		});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_alter;
	}

	@Override
	protected void initialized() {
		memberCenter = new MemberCenter();
		m_id = application.getUserInfo().get("m_id");
	}

	@Override
	protected void requestData() {
		
	}
	
	@Override
	@OnClick(R.id.alter_fbtn_ok)
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.alter_fbtn_ok:
			m_pay_password = alter_clearrdit_oldpass.getText().toString();
			news_m_pay_password = alter_clearrdit_newonepass.getText().toString();
			re_m_pay_password = alter_clearrdit_newtwopass.getText().toString();
			// The pattern needs at least one character and allows digits only, so an empty field
			// or "12a456" is rejected here with the six-digit message.
			if(!news_m_pay_password.matches("[0-9]+")){
				showTips(R.drawable.error, "请设置六位数字密码！");
				return;
			}
			if(!re_m_pay_password.matches("[0-9]+")){
				showTips(R.drawable.error, "请设置六位数字密码！");
				return;
			}
			// Length is tested after the digit check: "12345" passes the pattern but fails here,
			// while "123456" in both fields passes.
			if(news_m_pay_password.length()!=6||re_m_pay_password.length()!=6){
				showTips(R.drawable.error, "请设置六位数字密码！");
				return;
			}
			
			// The progress dialog opens only after all three checks pass, so rejected input shows
			// just a tip.
			showProgressDialog();
			memberCenter.editPayPass(m_id, m_pay_password, news_m_pay_password, re_m_pay_password, this);
			break;
		}
	}
	
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		if(requestUrl.contains("editPayPass")){
			Map<String, String> rootMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
			showTips(R.drawable.right_writh, rootMap.get("message"));
		}
	}

}
