/*
 * Shows the member's wallet screen and fills in the balance from the server. onCreate sizes the
 * header block and sets the title. initialized reads the member id and creates the MemberCenter
 * client; requestData relies on both being set first. requestData shows a progress dialog and asks
 * for the wallet with this activity as the callback, so the reply comes back through onComplete.
 * There the balance text is filled and the bank value is kept.
 */
package com.Alsavo.parttime.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.Alsavo.parttime.http.MemberCenter;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Settings;

import java.util.Map;

public class WalletAty extends BaseAty {

	private MemberCenter memberCenter;

	private String m_id;

	@ViewInject(R.id.aty_title_img_right)
	public ImageView aty_title_img_right;

	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;

	@ViewInject(R.id.wallet_re)
	public RelativeLayout wallet_re;
	
	@ViewInject(R.id.wallet_tv_money)
	public TextView wallet_tv_money;

	private String bank;

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_wallet;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The header block is as wide as the screen and half as tall; integer division rounds
		// down, so a 1080-pixel-wide display gives a 1080 by 540 block.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Settings.displayWidth,
				(Settings.displayWidth / 2));
		wallet_re.setLayoutParams(params);

		aty_title_tv_center.setText("我的钱包");
		aty_title_img_right.setVisibility(View.GONE);

	}

	@Override
	protected void initialized() {
		m_id = application.getUserInfo().get("m_id");
		memberCenter = new MemberCenter();
	}

	@Override
	protected void requestData() {

		showProgressDialog();
		// Passing this as the callback means the response is handled by onComplete below.
		memberCenter.myPacket(m_id, this);

	}

	/**
	 * Each listed id opens its own screen with no extras; any other id falls through to the
	 * default case and does nothing.
	 */
	@Override
	@OnClick({ R.id.wallet_img_tx, R.id.wallet_tv_detail, R.id.wallet_tv_mycart,R.id.wallet_tv_retrieve_paypw ,R.id.wallet_tv_alter_paypw})
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.wallet_img_tx:
            startActivity(TixianAty.class, null);
			break;
		case R.id.wallet_tv_detail:
			startActivity(DetailAty.class, null);
			break;
		case R.id.wallet_tv_mycart:
			startActivity(MycartAty.class, null);
			break;
			case R.id.wallet_tv_alter_paypw:
			startActivity(AlterAty.class, null);
			break;
			case R.id.wallet_tv_retrieve_paypw:
			startActivity(RetrieveAty.class, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		// Only responses whose URL contains "myPacket" are handled here; the wallet fields sit in
		// a nested JSON string under "data", so that string is parsed a second time.
		if (requestUrl.contains("myPacket")) {   //我的钱包
			Map<String, String> data = JSONUtils.parseKeyAndValueToMap(map.get("data"));
			wallet_tv_money.setText(data.get("m_wallet"));
			bank =data.get("bank");
		}

	}


}
