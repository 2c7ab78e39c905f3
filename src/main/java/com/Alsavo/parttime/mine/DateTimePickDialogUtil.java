/*
 * Shows a date picker that opens on today and writes the chosen date into the given TextView as
 * yyyy-MM-dd.
 */
package com.Alsavo.parttime.mine;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择, 结果以yyyy-MM-dd写入TextView
 */
public class DateTimePickDialogUtil {
	private Activity activity;

	public DateTimePickDialogUtil(Activity activity) {
		this.activity = activity;
	}

	public DatePickerDialog dateTimePicKDialog(final TextView textView) {
		Calendar c = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The picker's month is zero-based, hence month + 1: month 0 and day 9 are written
				// as "-01-09". Locale.US keeps the digits ASCII.
				textView.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The dialog is already showing when it is returned, so the caller need not call show().
		dialog.show();
		return dialog;
	}
}
