/*
 * Lets the member type a self introduction and hands it back to the calling screen as the extra
 * "intro" with RESULT_OK. Nothing is sent to the server here.
 */
package com.Alsavo.parttime.mine;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 自我简介
 */
public class IntroAty extends BaseAty {
	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;
	@ViewInject(R.id.intro_et_intro)
	public EditText intro_et_intro;

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_intro;
	}

	@Override
	protected void initialized() {
		aty_title_tv_center.setText("自我简介");
	}

	@Override
	protected void requestData() {
	}

	@OnClick(R.id.intro_btn_save)
	public void onClick(View v) {
		// Only a caller that used startActivityForResult receives this; an empty field still
		// returns an empty string.
		setResult(RESULT_OK, new Intent().putExtra("intro", intro_et_intro.getText().toString()));
		finish();
	}
}
