/*
 * ScrollView that passes each scroll change, with the new and old offsets, to one registered
 * OnScrollViewListener. Setting another listener replaces the first, and null turns the forwarding
 * off.
 */
package com.Alsavo.parttime.myscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的ScrollView
 */
public class MyScrollView extends ScrollView {
	private OnScrollViewListener onScrollViewListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetOnScrollListener(OnScrollViewListener l) {
		onScrollViewListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first, so the view's own scroll handling is done before the listener is told.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollViewListener != null) {
			onScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
