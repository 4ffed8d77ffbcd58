/*
 * Names the scheduler being refreshed, so that subscribers can compare it by reference and ignore
 * refreshes for other schedulers.
 */
package com.garnebex.bart.bus.events;

import com.garnebex.bart.model.Scheduler;

/**
 * Fired when a schedule is refreshed.
 */
public class ScheduleRefreshEvent {

    private Scheduler mScheduler;

    public ScheduleRefreshEvent(Scheduler scheduler) {
        mScheduler = scheduler;
    }

    public Scheduler getScheduler() {
        return mScheduler;
    }
}
