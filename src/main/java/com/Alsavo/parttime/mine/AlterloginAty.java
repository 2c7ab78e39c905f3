/*
 * Changes the login password, reusing the payment-password layout with a different hint on the
 * old-password field. The OK button reads the old password and two copies of the new one and
 * passes them with the member id to Setting.editPass, with no local checks. When the editPass
 * reply arrives the message is shown and the screen closes. The checkbox switches all three fields
 * between plain and masked text.
 */
package com.Alsavo.parttime.mine;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.ClearEditText;

import com.Alsavo.parttime.http.Setting;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

/*
 * 修改登录密码
 */
public class AlterloginAty extends BaseAty{
	private String m_id;
	private Setting setting;
	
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
		aty_title_tv_center.setText("修改登录密码");
		aty_title_img_right.setVisibility(View.GONE);
		
		// The layout is shared with AlterAty, so only the hint changes here; no numeric input type
		// is set, so the fields take whatever type the layout gives them.
		alter_clearrdit_oldpass.setHint("请输入原登录密码");
		alter_cb_showpass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					// Checked shows all three passwords in clear text; unchecked masks them again.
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
		// The member id is read once here and reused for each submit.
		m_id = application.getUserInfo().get("m_id");
		setting = new Setting();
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
			String oldpass = alter_clearrdit_oldpass.getText().toString();
			String newonepass = alter_clearrdit_newonepass.getText().toString();
			String newtwopass = alter_clearrdit_newtwopass.getText().toString();
			
			showProgressDialog();
			// Arguments go in the order member id, old password, new password, repeated new
			// password.
			setting.editPass(m_id, oldpass, newonepass, newtwopass, this);
			break;
		}
	}
	
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		// Any reply whose URL contains "editPass" is treated as done: its message is shown and the
		// screen finishes.
		if(requestUrl.contains("editPass")){
			Map<String, String> rootMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
			showTips(R.drawable.right_writh, rootMap.get("message"));
			finish();
		}
	}
}
