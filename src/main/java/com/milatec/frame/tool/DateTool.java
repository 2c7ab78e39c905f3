/*
 * Holds one date helper; it uses the device's time zone and Locale.US, so the digits stay ASCII.
 */
package com.milatec.frame.tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTool {

	/** Today as yyyy-MM-dd. */
	public static String getStringDateShort() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
}
