/*
 * Holds the extra key that carries a trip's agency between components.
 */
package com.garnebex.bart.util;

public class IntentExtras {
	public static final String EXTRA_AGENCY = "super.extras.agency";
}
