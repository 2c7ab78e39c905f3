/*
 * Loads the member's annual-fee status through MemberCenter.payment as soon as the screen opens,
 * and shows the expiry time and price from the reply. onComplete stores the reply's "pay" value in
 * a field, and onClick reads that field when the next button is pressed. What the button does
 * therefore depends on that reply having arrived.
 */
package com.Alsavo.parttime.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.Alsavo.parttime.http.MemberCenter;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.Alsavo.parttime.ui.SetpayAty;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class FeepayAty extends BaseAty {

	@ViewInject(R.id.aty_title_img_right)
	public ImageView aty_title_img_right;
	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;
	@ViewInject(R.id.feepay_tv_time)
	public TextView feepay_tv_time;
	@ViewInject(R.id.feepay_tv_money)
	public TextView feepay_tv_money;
	private MemberCenter memberCenter;
	private String m_id;
	/**
	 * Assigned only by the payment response. Until that response has arrived (or after it failed)
	 * it is null, and the next button opens nothing.
	 */
	private String pay;

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_feepay;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty_title_tv_center.setText("年费缴纳");
		aty_title_img_right.setVisibility(View.GONE);
	}

	@Override
	protected void initialized() {
		memberCenter = new MemberCenter();
		// The user id is read once from the logged-in user info and reused for the payment
		// request.
		m_id = application.getUserInfo().get("m_id");
	}

	@Override
	protected void requestData() {
		showProgressDialog();
		memberCenter.payment(m_id, this);
	}

	@Override
	@OnClick(R.id.feepay_fbtn_next)
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.feepay_fbtn_next:
			// "0" opens PaymoneyAty; any other value opens SetpayAty; null opens nothing.
			if ("0".equals(pay)) {
				startActivity(PaymoneyAty.class, null);
			} else if (pay != null) {
				startActivity(SetpayAty.class, null);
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
		// Only a reply whose URL contains "payment" changes the screen; its "data" value is itself
		// a JSON object holding "pay", "time" and "price".
		if (requestUrl.contains("payment")) {
			Map<String, String> data = JSONUtils.parseKeyAndValueToMap(map.get("data"));
			pay = data.get("pay");
			// The expiry line is the fixed label followed by the raw time string; the price is
			// shown unchanged.
			feepay_tv_time.setText("到期时间：" + data.get("time"));
			feepay_tv_money.setText(data.get("price"));
		}

	}
}
