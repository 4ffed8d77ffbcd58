package com.garnebex.bart.bus.events;

import com.garnebex.bart.model.Scheduler;

/**
 * Fired when a schedule has been updated, successfully or not.
 */
public class ScheduleUpdatedEvent {

    /**
     * When false, BartScheduleFragment hides departures for the matching scheduler.
     */
    private boolean mSuccess;
    /**
     * Receivers compare this by identity to filter out other schedulers' updates.
     */
    private Scheduler mScheduler;

    public ScheduleUpdatedEvent(Scheduler scheduler, boolean success) {
        mSuccess = success;
        mScheduler = scheduler;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public Scheduler getScheduler() {
        return mScheduler;
    }
}
