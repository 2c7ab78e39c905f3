/*
 * Subclasses supply the layout and the two hooks. This class is also the ApiListener for their
 * requests, so a subclass that overrides onComplete or onError calls super first to clear the
 * spinners. It owns a progress dialog built on first use, a full-screen spinner laid over the
 * content, one reused tips toast, and helpers that start screens with optional extras.
 */
package com.Alsavo.parttime.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.liu.frame.tipstoast.TipsToast;
import com.lidroid.xutils.ViewUtils;
import com.milatec.frame.config.WeApplication;
import com.milatec.frame.web.ApiListener;

import java.util.Map;

/**
 * Base of the app's screens: onCreate sets the layout, injects the views, then runs
 * initialized() and requestData(). Every reply takes the progress indicators down.
 */
public abstract class BaseAty extends FragmentActivity implements ApiListener, View.OnClickListener {

	/**
	 * Set in onCreate before initialized(), so subclasses may use it there, as PaymoneyAty does
	 * when it reads m_id.
	 */
	protected WeApplication application;
	private ProgressDialog progressDialog;
	private View progressContent;
	private TipsToast tipsToast;

	protected abstract int getLayoutResId();

	protected abstract void initialized();

	protected abstract void requestData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());
		// Injection needs the content view in place, so it follows setContentView, and
		// initialized() then runs with the annotated fields filled.
		ViewUtils.inject(this);
		application = (WeApplication) getApplication();
		initialized();
		// requestData runs right after initialized, so objects made there, such as the request
		// helpers, already exist when it sends.
		requestData();
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed before super runs.
		removeProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		// Both spinners are removed whichever one was shown; each remove does nothing when its
		// spinner is not showing.
		removeProgressContent();
		removeProgressDialog();
	}

	@Override
	public void onError(Map<String, String> error) {
		removeProgressContent();
		removeProgressDialog();
		// Shows the reply's "message" entry as an error tip.
		showTips(R.drawable.error, error.get("message"));
	}

	@Override
	public void onException(Exception exception) {
		removeProgressContent();
		removeProgressDialog();
		// The exception itself is not shown; the user sees only a general network failure.
		showToast("网络连接失败");
	}

	@Override
	public void onCancelled() {
		removeProgressContent();
		removeProgressDialog();
	}

	/** A modal spinner while a user action is sent. */
	protected void showProgressDialog() {
		// Built on first use and then reused; a touch outside does not cancel it, though the back
		// key still can.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("加载中...");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		// Skips show() on an activity that is finishing, whose window may be going away, and never
		// shows the dialog twice.
		if (!progressDialog.isShowing() && !isFinishing()) {
			progressDialog.show();
		}
	}

	protected void removeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** A spinner over the content while the screen loads. */
	protected void showProgressContent() {
		// Built once: a FrameLayout with a ProgressBar in its centre.
		if (progressContent == null) {
			FrameLayout layout = new FrameLayout(this);
			layout.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			progressContent = layout;
		}
		// A view can have only one parent, so it is added to the content frame only while
		// detached; two calls add it once. Added last, it sits above the screen's own views.
		if (progressContent.getParent() == null) {
			((ViewGroup) findViewById(android.R.id.content)).addView(progressContent,
					new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	protected void removeProgressContent() {
		if (progressContent != null && progressContent.getParent() != null) {
			((ViewGroup) progressContent.getParent()).removeView(progressContent);
		}
	}

	/** One TipsToast is reused for every tip. */
	protected void showTips(int iconResId, String text) {
		// Created with the first text; later calls reuse the same toast, so the icon and text are
		// set on every call.
		if (tipsToast == null) {
			tipsToast = TipsToast.makeText(this, text, Toast.LENGTH_SHORT);
		}
		tipsToast.show();
		tipsToast.setIcon(iconResId);
		tipsToast.setText(text);
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void showItemsDialog(String title, String[] items, DialogInterface.OnClickListener l) {
		new AlertDialog.Builder(this).setTitle(title).setItems(items, l).show();
	}

	protected void startActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		// extras may be null, which starts the screen with no extras.
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	protected void startActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivityForResult(intent, requestCode);
	}
}
