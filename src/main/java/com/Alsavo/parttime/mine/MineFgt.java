/*
 * Shows the signed-in member's profile summary (head picture, name, account, score, wallet and
 * price) and reloads it from the member-center request each time the fragment resumes. initialized
 * sets up the request helper, the image loader and m_id, which onResume then uses, so it must run
 * first. Taps on the menu entries open other screens, with the part-time list screens sharing one
 * helper that passes a filter key. The exit entry opens a confirmation dialog that ends the login
 * and tells listeners through a broadcast.
 */
package com.Alsavo.parttime.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.RoundedImageView;

import com.Alsavo.parttime.config.Config;
import com.Alsavo.parttime.http.MemberCenter;
import com.Alsavo.parttime.mydialog.Mydialog;
import com.Alsavo.parttime.ui.R;
import com.Alsavo.parttime.ui.ShareAty;
import com.easemob.chat.EMChatManager;
import com.example.qr_codescan.MipcaActivityCapture;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;

import java.util.Map;

public class MineFgt extends BaseFragment {

	

	@ViewInject(R.id.mine_roundimg_heard)
	public RoundedImageView mine_roundimg_heard;
	
	@ViewInject(R.id.mine_tv_username)
	public TextView mine_tv_username;
	
	@ViewInject(R.id.mine_tv_userphone)
	public TextView mine_tv_userphone;
	
	private MemberCenter memberCenter;

	/**
	 * Member id read once from the stored user info; every member-center request is made for this
	 * id.
	 */
	private String m_id;
	
	private ImageLoader imageLoader;
	
	@ViewInject(R.id.mine_tv_m_score)
	public TextView mine_tv_m_score;
	
	@ViewInject(R.id.mine_tv_m_wallet)
	public TextView mine_tv_m_wallet;
	
	@ViewInject(R.id.mine_tv_price)
	public TextView mine_tv_price;
	/**
	 * Holds the confirmation dialog so the listener's buttons can dismiss the instance that was
	 * shown.
	 */
	private Mydialog dialog;
	private TextView tv_title,tv_content;
	private Button btn_ok,btn_quxiao;



	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected int getLayoutResId() {

		return R.layout.fgt_mine;
	}


	@Override
	protected void initialized() {

		 memberCenter=new MemberCenter();
		 m_id=application.getUserInfo().get("m_id");
		 imageLoader=new ImageLoader(getActivity());

	}






	@Override
	protected void requestData() {
		

	}


	@Override
	public void onResume() {
		super.onResume();
		showProgressDialog();
		// Runs on every resume, so values changed on other screens appear when the user comes
		// back; the result arrives in onComplete or onError.
		memberCenter.memberCenter(m_id, this);
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {

		super.onComplete(requestUrl, jsonStr);
		// The reply is parsed in two steps: the outer object, then its "data" field as a second
		// flat map whose keys fill the header views.
		Map<String,String>map=JSONUtils.parseKeyAndValueToMap(jsonStr);
		if (requestUrl.contains("memberCenter")) {
			Map<String,String>map1=JSONUtils.parseKeyAndValueToMap(map.get("data"));			

			imageLoader.disPlay(mine_roundimg_heard,map1.get("m_head_pic"));
			mine_tv_username.setText(map1.get("m_name"));
			mine_tv_userphone.setText(map1.get("m_account"));
			mine_tv_m_score.setText(map1.get("m_score"));
			mine_tv_m_wallet.setText(map1.get("m_wallet"));
			mine_tv_price.setText(map1.get("price"));
		}
	}
	
	

	// 失败
	@Override
	public void onError(Map<String, String> error) {
		// On failure both progress indicators are cleared, so the screen is not left waiting; the
		// header keeps whatever it showed before.
		removeProgressContent();
		removeProgressDialog();
	}

	@OnClick({R.id.mine_tv_sigin_in,R.id.mine_tv_compile,
		R.id.mine_lay_wallet,
		R.id.mine_lay_feepay,
		R.id.mine_tv_shimingrenzheng,
		R.id.mine_tv_money,
		R.id.mine_tv_mypart,R.id.mine_tv_unconfirm,R.id.mine_tv_guard,
		R.id.mine_tv_account,R.id.mine_tv_toevaluate,R.id.mine_tv_collect,
		R.id.mine_tv_attention,
		R.id.mine_tv_share,R.id.mine_tv_set,R.id.mine_tv_exit})
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.mine_tv_sigin_in:
			// Opens the QR scanning screen; FLAG_ACTIVITY_CLEAR_TOP reuses an existing scanner
			// instance in the task instead of stacking another one above it.
			Intent openCameraIntent = new Intent(getActivity(),
					MipcaActivityCapture.class);
			openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
				startActivity(openCameraIntent);
			
			break;
		case R.id.mine_tv_compile:
			startActivity(PersonalAty.class, null);
			break;
		case R.id.mine_lay_wallet:
			startActivity(WalletAty.class, null);
			break;
		case R.id.mine_lay_feepay:
			startActivity( FeepayAty.class, null);
			break;
		case R.id.mine_tv_shimingrenzheng:
			startActivity(CertificationAty.class, null);
			break;
		case R.id.mine_tv_money:
			startActivity(MymoneyAty.class, null);
			break;
		case R.id.mine_tv_mypart:
			// These five entries open the same screen and differ only in the filter key, for
			// example "unconfirm" for the unconfirmed entry.
			Tomypart("all");
			
			break;
		case R.id.mine_tv_unconfirm:
			Tomypart("unconfirm");
			break;
		case R.id.mine_tv_guard:
			Tomypart("guard");
			break;
		case R.id.mine_tv_account:
			Tomypart("account");
			break;
		case R.id.mine_tv_toevaluate:
			Tomypart("toevaluate");
			break;
		
		case R.id.mine_tv_collect:
			startActivity(CollectAty.class, null);
			break;
		case R.id.mine_tv_attention:
			startActivity(AttentionAty.class, null);
			break;
		case R.id.mine_tv_share:
			startActivity(ShareAty.class, null);
			break;
		case R.id.mine_tv_set:
			startActivity(SetAty.class, null);
			break;
		case R.id.mine_tv_exit:
			ShowmyDialog();
			break;	
		default:
			break;
		}
	}
	/**
	 * Wraps the key in a Bundle under "index" so the target screen can choose which list to show.
	 */
	private void Tomypart(String index){
		Bundle bundle=new Bundle();
		bundle.putString("index", index);
		startActivity(MypartAty.class, bundle);
	}
	public void ShowmyDialog() {
		dialog = new Mydialog(getActivity(), com.milatec.frame.ui.R.style.dialog,
				new Mydialog.LeaveMyDialogListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.btn_quxiao:
							MineFgt.this.dialog.dismiss();
							break;
						case R.id.btn_ok:
							// Logout order: clear the login flag, log out of the chat service,
							// close the dialog, then broadcast the "com.parttime.index" action
							// with index "ok" for whichever receiver handles the return.
							Config.setLoginState(false);
							EMChatManager.getInstance().logout();
							MineFgt.this.dialog.dismiss();
							Intent it = new Intent("com.parttime.index");
							it.putExtra("index", "ok");
							getActivity().sendBroadcast(it);
							
							break;
						default:
							break;
						}

					}
				});
		dialog.show();

		// The views are looked up only after show(), because the dialog's content view must exist
		// before findViewById can find them; the title view comes from the frame library's
		// resources.
		tv_title = (TextView) dialog.findViewById(com.milatec.frame.ui.R.id.tv_title);

		tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		
		btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		btn_quxiao = (Button) dialog.findViewById(R.id.btn_quxiao);
		tv_content.setText("确定要退出账号？");
		btn_quxiao.setText("取消");
		btn_ok.setText("确定");
	}
}
