package com.milatec.frame.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.liu.frame.tipstoast.TipsToast;
import com.lidroid.xutils.ViewUtils;
import com.milatec.frame.config.WeApplication;
import com.milatec.frame.web.ApiListener;

import java.util.Map;

/**
 * Base of the app's fragments: making the view inflates the layout, injects the views, then
 * runs initialized() and requestData(). Every reply takes the progress indicators down.
 */
public abstract class BaseFragment extends Fragment implements ApiListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	protected WeApplication application;
	private ProgressDialog progressDialog;
	private View progressContent;
	private TipsToast tipsToast;
	/** initialized() already ran for the view about to be made. */
	private boolean initializedEarly;

	protected abstract int getLayoutResId();

	protected abstract void initialized();

	protected abstract void requestData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutResId(), container, false);
		ViewUtils.inject(this, view);
		application = (WeApplication) getActivity().getApplication();
		if (initializedEarly) {
			initializedEarly = false;
		} else {
			initialized();
		}
		requestData();
		return view;
	}

	/**
	 * A FragmentPagerAdapter shows a page before the page is attached, and the pages then send
	 * requests with what initialized() set up, so initialized() runs here first when the view
	 * does not exist yet.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser && getView() == null && !initializedEarly) {
			application = WeApplication.getInstance();
			initialized();
			initializedEarly = true;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onDestroy() {
		removeProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		removeProgressContent();
		removeProgressDialog();
	}

	@Override
	public void onError(Map<String, String> error) {
		removeProgressContent();
		removeProgressDialog();
		showTips(R.drawable.error, error.get("message"));
	}

	@Override
	public void onException(Exception exception) {
		removeProgressContent();
		removeProgressDialog();
		if (getActivity() != null) {
			Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCancelled() {
		removeProgressContent();
		removeProgressDialog();
	}

	/** A modal spinner while a user action is sent. */
	protected void showProgressDialog() {
		if (getActivity() == null) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("加载中...");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	protected void removeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** A spinner over the screen's content while the page loads. */
	protected void showProgressContent() {
		if (getActivity() == null) {
			return;
		}
		if (progressContent == null) {
			FrameLayout layout = new FrameLayout(getActivity());
			layout.addView(new ProgressBar(getActivity()), new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			progressContent = layout;
		}
		if (progressContent.getParent() == null) {
			((ViewGroup) getActivity().findViewById(android.R.id.content)).addView(progressContent,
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
		if (getActivity() == null) {
			return;
		}
		if (tipsToast == null) {
			tipsToast = TipsToast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
		}
		tipsToast.show();
		tipsToast.setIcon(iconResId);
		tipsToast.setText(text);
	}

	protected void startActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(getActivity(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}
}
