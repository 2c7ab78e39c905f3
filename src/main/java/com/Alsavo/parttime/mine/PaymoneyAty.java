/*
 * Annual fee payment screen: on creation it asks MemberCenter for the logged-in member's fee and
 * shows it. The pay button passes the price and member id on to PayActivity and closes this
 * screen.
 */
package com.Alsavo.parttime.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.Alsavo.parttime.http.MemberCenter;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

/**
 * 年费支付: 显示年费, 去输入支付密码
 */
public class PaymoneyAty extends BaseAty {
	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;
	@ViewInject(R.id.paymoney_tv_price)
	public TextView paymoney_tv_price;
	private MemberCenter memberCenter;
	private String m_id;
	private String price;

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_paymoney;
	}

	@Override
	protected void initialized() {
		aty_title_tv_center.setText("年费支付");
		memberCenter = new MemberCenter();
		// Read from the stored user info, which is an empty map before the first login, so m_id is
		// then null.
		m_id = application.getUserInfo().get("m_id");
	}

	@Override
	protected void requestData() {
		showProgressDialog();
		memberCenter.payment(m_id, this);
	}

	@OnClick(R.id.paymoney_btn_pay)
	public void onClick(View v) {
		// price stays null until the fee reply arrives, so a tap on pay before then does nothing.
		if (price != null) {
			Bundle bundle = new Bundle();
			bundle.putString("price", price);
			bundle.putString("m_id", m_id);
			startActivity(PayActivity.class, bundle);
			finish();
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> data = JSONUtils.parseKeyAndValueToMap(JSONUtils.parseKeyAndValueToMap(jsonStr).get("data"));
		// For example, data of {"price":"99"} shows 年费：99元.
		price = data.get("price");
		paymoney_tv_price.setText("年费：" + price + "元");
	}
}
