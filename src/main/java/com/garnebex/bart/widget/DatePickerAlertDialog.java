package com.garnebex.bart.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date dialog of the schedule form; month is 0-based as in {@link java.util.Calendar}.
 */
public class DatePickerAlertDialog extends DatePickerDialog {

	public DatePickerAlertDialog(Context context, OnDateSetListener listener, int year, int month,
			int day) {
		super(context, listener, year, month, day);
	}
}
