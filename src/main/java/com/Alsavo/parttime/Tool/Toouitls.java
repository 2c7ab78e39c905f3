/*
 * Holds one static image helper that recolours the shape of a bitmap.
 */
package com.Alsavo.parttime.Tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Toouitls {
	/**
	 * 用src的透明度形状, 填充color, 得到新的图
	 */
	public static Bitmap getAlphaBitmap(Bitmap src, int color) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColor(color);
		// extractAlpha keeps only the alpha channel of src; drawn with a coloured paint, each
		// pixel takes color at the opacity src had there.
		new Canvas(out).drawBitmap(src.extractAlpha(), 0, 0, paint);
		return out;
	}
}
