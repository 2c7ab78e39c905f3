/*
 * Collects two star ratings and a text comment for the sign-up named by the "sign_id" extra and
 * submits them through PartTime.addComment. When the addComment reply arrives it shows the
 * server's message, returns RESULT_OK with an "index" extra to the caller and closes.
 */
package com.Alsavo.parttime.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.Alsavo.parttime.http.PartTime;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class ElAty extends BaseAty {

	@ViewInject(R.id.aty_title_img_right)
	public ImageView aty_title_img_right;
	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;
	@ViewInject(R.id.aty_evaluate_rb_manner)
	public RatingBar aty_evaluate_rb_manner;
	@ViewInject(R.id.aty_evaluate_rb_quality)
	public RatingBar aty_evaluate_rb_quality;
	@ViewInject(R.id.aty_evaluate_et_evaluate)
	public EditText aty_evaluate_et_evaluate;
	private PartTime partTime;
	private String m_id;
	/**
	 * content keeps the last submitted text; sign_id stays fixed for the life of the screen.
	 */
	private String sign_id, content;

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_el;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty_title_tv_center.setText("评价");
		aty_title_img_right.setVisibility(View.GONE);
	}

	@Override
	protected void initialized() {
		partTime = new PartTime();
		m_id = application.getUserInfo().get("m_id");
		Intent intent = getIntent();
		// Precondition: the starting intent carries an extras bundle, since getExtras() is read
		// without a check.
		sign_id = intent.getExtras().getString("sign_id");
	}

	/**
	 * Nothing is loaded on open; the only request is the one sent on confirm.
	 */
	@Override
	protected void requestData() {

	}

	@Override
	@OnClick(R.id.aty_evaluate_affirim)
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.aty_evaluate_affirim:
			// Ratings are sent as float text, so four stars go out as "4.0" and three and a half
			// as "3.5".
			float manner = aty_evaluate_rb_manner.getRating();
			float quality = aty_evaluate_rb_quality.getRating();
			content = aty_evaluate_et_evaluate.getText().toString();
			showProgressDialog();
			partTime.addComment(sign_id, m_id, String.valueOf(manner),
					String.valueOf(quality), content, this);
			break;

		default:
			break;
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		if (requestUrl.contains("addComment")) {
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			showTips(R.drawable.right_writh, map.get("message"));
			Intent intent = new Intent();
			intent.putExtra("index", "aa");
			setResult(RESULT_OK, intent);
			finish();
		}

	}
}
