package com.garnebex.bart.bus;

import com.squareup.otto.Bus;

/**
 * The one event bus of the app. Otto finds only the @Subscribe methods that the registered class
 * itself declares, so subclasses re-declare their superclass's subscribers.
 */
public class BartBus {

	private static Bus sInstance;

	public static Bus getInstance() {
		if (sInstance == null) {
			sInstance = new Bus();
		}
		return sInstance;
	}
}
