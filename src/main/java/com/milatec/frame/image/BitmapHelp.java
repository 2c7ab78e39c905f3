/*
 * Keeps one BitmapUtils per application context, shared by every caller.
 */
package com.milatec.frame.image;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {

	private static BitmapUtils bitmapUtils;
	private static Context appContext;

	/** One BitmapUtils shared by every ImageLoader of the application. */
	public static BitmapUtils getBitmapUtils(Context context) {
		Context app = context.getApplicationContext();
		// Comparing the application context rebuilds the cache only on first use or when a
		// different context arrives; all activity contexts map to the same one.
		if (bitmapUtils == null || appContext != app) {
			appContext = app;
			bitmapUtils = new BitmapUtils(app);
		}
		return bitmapUtils;
	}
}
