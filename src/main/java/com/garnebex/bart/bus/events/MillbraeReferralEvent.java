package com.garnebex.bart.bus.events;

import java.util.Date;

/**
 * Referral to Millbrae Station, carrying the arrival time there.
 */
public abstract class MillbraeReferralEvent {

    /**
     * The Date is kept as passed and not copied, so mutating it changes this event.
     */
    private Date mArrival;
    
    public MillbraeReferralEvent(Date arrival) {
    	mArrival = arrival;
    }
    
    public Date getArrival() {
    	return mArrival;
    }
}
