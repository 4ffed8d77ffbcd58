/*
 * Returns the America/Los_Angeles zone, which Caltrain times are read in.
 */
package com.garnebex.bart.util;

import java.util.TimeZone;

public class CaltrainUtils {
	/*-------------------------------------------------------------------
	 * Static Methods
	 */
	
	public static TimeZone getCaltrainTimezone() {
		return TimeZone.getTimeZone("America/Los_Angeles");
	}
}
