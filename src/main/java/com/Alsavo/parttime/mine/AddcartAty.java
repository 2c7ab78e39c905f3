/*
 * Collects a new bank card. The user picks a bank in SelectbankAty, then types the card number and
 * holder name, and the next button sends them with the member id through MemberCenter.addBank. The
 * chosen bank's id and name come back through onActivityResult and are kept in fields until
 * submit. onComplete shows the server message and closes the screen once the addBank reply
 * arrives.
 */
package com.Alsavo.parttime.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.Alsavo.parttime.http.MemberCenter;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

/**
 * 添加银行卡
 */
public class AddcartAty extends BaseAty{
	private String m_id;
	private MemberCenter memberCenter;
	/**
	 * This request code ties the bank picker's result to the SELECTCART branch of
	 * onActivityResult.
	 */
	private static final int SELECTCART=293;
	/**
	 * Only a bank-picker result sets this, so it is still null if the user submits before picking.
	 */
	private String bank_id;
	private String name;
	
	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;
	@ViewInject(R.id.aty_title_img_right)
	public ImageView aty_title_img_right;
	
	@ViewInject(R.id.addcart_tv_select)
	public TextView addcart_tv_select;
	@ViewInject(R.id.addcart_edit_bankid)
	public EditText addcart_edit_bankid;
	@ViewInject(R.id.addcart_edit_username)
	public EditText addcart_edit_username;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty_title_tv_center.setText("添加银行卡");
		aty_title_img_right.setVisibility(View.GONE);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_addcart;
	}

	@Override
	protected void initialized() {
		memberCenter = new MemberCenter();
		// The member id is read once here and reused for every submit.
		m_id = application.getUserInfo().get("m_id");
	}

	@Override
	protected void requestData() {
		
	}
	
	@Override
	@OnClick({R.id.addcart_tv_select,R.id.addcart_fbtn_next})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.addcart_tv_select:
			startActivityForResult(SelectbankAty.class,null,SELECTCART);
			break;
			//下一步，添加银行卡
		case R.id.addcart_fbtn_next:
			String username = addcart_edit_username.getText().toString();
			String bankid = addcart_edit_bankid.getText().toString();
			
			showProgressDialog();
			// Arguments go in the order member id, card number, holder name, chosen bank id.
			memberCenter.addBank(m_id, bankid, username, bank_id, this);
			break;
		}
	}
	
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> rootMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
		if(requestUrl.contains("addBank")){
			showTips(R.drawable.right_writh, rootMap.get("message"));
			// Any reply whose URL contains "addBank" closes the screen after its message is shown.
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case SELECTCART:
				// A cancelled pick never gets here because resultCode must be RESULT_OK; this
				// check covers an OK result that came without an intent.
				if(data!=null){
					bank_id = data.getExtras().getString("bank_id");
					name = data.getExtras().getString("name");
					addcart_tv_select.setText(name);
				}
				break;
			}
		}
	}

}
