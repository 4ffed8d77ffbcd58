/*
 * A Millbrae referral typed for BART, the type the BART schedule fragment subscribes to.
 */
package com.garnebex.bart.bus.events;

import java.util.Date;

public class MillbraeBartReferralEvent extends MillbraeReferralEvent {

	public MillbraeBartReferralEvent(Date arrival) {
		super(arrival);
	}
}
