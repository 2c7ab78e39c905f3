/*
 * Callback whose single method receives the MyScrollView and four int scroll values.
 */
package com.Alsavo.parttime.myscrollview;

public interface OnScrollViewListener {

	void onScrollChanged(MyScrollView scrollView, int l, int t, int oldl, int oldt);

}
