/*
 * A Millbrae referral typed for Caltrain, the type the Caltrain schedule fragment subscribes to.
 */
package com.garnebex.bart.bus.events;

import java.util.Date;

public class MillbraeCaltrainReferralEvent extends MillbraeReferralEvent {

	public MillbraeCaltrainReferralEvent(Date arrival) {
		super(arrival);
	}
}
