/*
 * Abstract base holding the origin and destination stations, a departure date and a growing list
 * of results for one trip search. Subclasses fetch results through more() and refresh(), and
 * report completion through onScheduleUpdated, which posts a ScheduleUpdatedEvent on the shared
 * bus. The date and result getters create their values lazily, so they never return null.
 */
package com.garnebex.bart.model;

import com.garnebex.bart.bus.BartBus;
import com.garnebex.bart.bus.events.ScheduleUpdatedEvent;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public abstract class Scheduler<S extends Station, R> {

    private S mOrigin, mDestination;
    private Date mOriginDate;
    private List<R> mResults;

    public Scheduler(S origin, S destination) {
        mOrigin = origin;
        mDestination = destination;
    }
    protected void onScheduleUpdated(boolean success) {
        BartBus.getInstance().post(new ScheduleUpdatedEvent(this, success));
    }

    public S getOrigin() {
        return mOrigin;
    }

    public void setOrigin(S origin) {
        mOrigin = origin;
    }

    public S getDestination() {
        return mDestination;
    }

    public void setDestination(S destination) {
        mDestination = destination;
    }

    public Date getOriginDate() {
        // With no date set, the current time is taken once and then kept fixed on later calls.
        if (mOriginDate == null) {
            mOriginDate = new Date();
        }

        return mOriginDate;
    }

    public void setOriginDate(Date originDate) {
        mOriginDate = originDate;
    }

    public String getOriginDateString() {
        // Formats with the default locale and the JVM's default time zone, not with getTimeZone().
        return DateFormat.getDateInstance(DateFormat.SHORT).format(getOriginDate());
    }

    public String getOriginTimeString() {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(getOriginDate());
    }

    public List<R> getResults() {
        if (mResults == null) {
            mResults = new ArrayList<R>();
        }

        return mResults;
    }

    /**
     * Appends each new result in order, skipping any already present by equals; a null list is
     * ignored.
     */
    public void putResults(List<R> results) {
        if (results != null) {
            for (R result : results) {
                if (!getResults().contains(result)) {
                    getResults().add(result);
                }
            }
        }
    }

    public void clearResults() {
        getResults().clear();
    }

    public abstract TimeZone getTimeZone();
    public abstract boolean hasMore();
    public abstract boolean isLoading();
    public abstract void more();
    public abstract void refresh();
}
