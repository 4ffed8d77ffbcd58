/*
 * Turns time spans into short readable strings built from plural resources, and compares or
 * truncates Dates by calendar day in the default time zone. getUntilString measures from now to a
 * Date and hands the span to getDurationString. That method splits the span into days, hours,
 * minutes and seconds and shows the largest nonzero unit plus at most one smaller one. Passing the
 * Calendar field constant of that smaller unit as the filter drops it.
 */
package com.garnebex.bart.util;

import com.garnebex.bart.R;
import com.garnebex.bart.SuperApplication;

import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {
	// Logical time separators.
	public static final int MINUTE = 60;
	public static final int HOUR = 60 * MINUTE;
	public static final int DAY = 24 * HOUR;
	
	/*---------------------------------------------------------------------------
	 * Methods
	 */
	
	private static String getQuantityString(int id, int quantity) {
		return SuperApplication.getContext().getResources().getQuantityString(id, quantity);
	}
	public static String getUntilString(Date end) {
		return getUntilString(end, 0);
	}
	
	public static String getUntilString(Date end, int filter) {
		return getDurationString(end.getTime() - System.currentTimeMillis(), filter);
	}
	
	public static String getDurationString(long millis, int filter) {
		// Millis are truncated to whole seconds and the sign is dropped, so spans already past
		// read the same as spans to come. Example: 3,725,000 ms gives 3725 s, which splits into 1
		// hour and 125 s, then 2 minutes and 5 s. That prints hours and minutes, with no seconds.
		// Each number is followed directly by the plural resource text, so any spacing comes from
		// the resource.
		int secondsLeft = (int) (millis / 1000);
		secondsLeft = Math.abs(secondsLeft);
		
		// Number of days, hours, minutes, and seconds
		int days = secondsLeft / DAY;
		secondsLeft = secondsLeft - (DAY * days);
		int hours = secondsLeft / HOUR;
		secondsLeft = secondsLeft - (HOUR * hours);
		int minutes = secondsLeft / MINUTE;
		secondsLeft = secondsLeft - (MINUTE * minutes);
		
		StringBuilder builder = new StringBuilder();
		if (days > 0) {
			// Display the number of days
			builder.append(days + getQuantityString(R.plurals.days, days));
			if (hours > 0 && filter != Calendar.HOUR) {
				builder.append(" " + hours + getQuantityString(R.plurals.hours, hours));
			}
		} else if (hours > 0) {
			// Display the number of hours
			builder.append(hours + getQuantityString(R.plurals.hours, hours));
			if (minutes > 0 && filter != Calendar.MINUTE) {
				builder.append(" " + minutes + getQuantityString(R.plurals.minutes, minutes));
			}
		} else {
			// Both branches print minutes; only 1 to 5 minutes also adds seconds, unless the
			// filter is Calendar.SECOND. Example: 190 s gives 3 minutes and 10 seconds.
			if (minutes > 5) {
				// Greater then the minimum timeframe, just print the number of minutes
				builder.append(minutes + getQuantityString(R.plurals.minutes, minutes));
			} else if (minutes > 0) {
				// Any minutes less then 5 will display in a "less accurate manener"
				builder.append(minutes + getQuantityString(R.plurals.minutes, minutes));
				if (secondsLeft > 0 && filter != Calendar.SECOND) {
					builder.append(" " + secondsLeft + getQuantityString(R.plurals.seconds, secondsLeft));
				}
			} else {
				// Under one minute only seconds are shown, and a zero span prints a zero with the
				// seconds plural.
				builder.append(secondsLeft + getQuantityString(R.plurals.seconds, secondsLeft));
			}
		}
		return builder.toString();
	}
	
	public static boolean isToday(Date date) {
		Calendar c = Calendar.getInstance();
		int todayYear = c.get(Calendar.YEAR);
		int todayMonth = c.get(Calendar.MONTH);
		int todayDay = c.get(Calendar.DAY_OF_MONTH);
		
		c = Calendar.getInstance();
		c.setTime(date);
		int testYear = c.get(Calendar.YEAR);
		int testMonth = c.get(Calendar.MONTH);
		// Calendar.DATE and DAY_OF_MONTH are the same field.
		int testDay = c.get(Calendar.DATE);
		
		return testYear == todayYear && testMonth == todayMonth && testDay == todayDay;
	}
	
	/**
	 * Zeroes hour, minute, second and millisecond in the default time zone.
	 */
	public static Date midnight(Date input) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(input);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

}
