/*
 * Decides whether a service pattern runs on a given date by combining a weekly set of days with
 * dated additions and removals. The constructor turns seven 0/1 flags into java.util.Calendar
 * day-of-week numbers. putAddition, putException and containsDate all cut dates to midnight first,
 * so entries match by day. Additions take precedence over removals, and removals over the weekly
 * pattern.
 */
package com.garnebex.bart.model.caltrain.node;

import com.garnebex.bart.util.CollectionUtils;
import com.garnebex.bart.util.DateTimeUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ServiceCalendar {
    /**
     * MTWTFzs
     * 0123456
     */
    private static final int[] WEEK = {Calendar.MONDAY,
            Calendar.TUESDAY,
            Calendar.WEDNESDAY,
            Calendar.THURSDAY,
            Calendar.FRIDAY,
            Calendar.SATURDAY,
            Calendar.SUNDAY};

    @SerializedName("id")
    String mId;

    /**
     * Represent days of the week following the Gregorian calendar (Sunday = 1, Monday = 2, etc.)
     */
    @SerializedName("days")
    ArrayList<Integer> mDays;

    @SerializedName("exceptions")
    ArrayList<Date> mExceptions;

    @SerializedName("additions")
    ArrayList<Date> mAdditions;

    public ServiceCalendar(String[] dataline) {
        mId = dataline[0];
        mDays = new ArrayList<>();
        // Reads dataline[1] to dataline[7]. A flag of 1 enables that day and any other integer
        // leaves it off. E.g. flags 1,1,1,1,1,0,0 give days 2 to 6 (Monday to Friday).
        for (int i = 1; i <= 7; i++) {
            boolean isActive = Integer.parseInt(dataline[i]) == 1;
            if (isActive) {
                // Add the corresponding day of the week in the Gregorian calendar number sequence
                mDays.add(WEEK[i - 1]);
            }
        }
    }

    public boolean containsDate(Date date) {
        // This must match the normalisation in putAddition and putException, since both lists hold
        // midnight dates.
        date = DateTimeUtils.midnight(date);
        boolean included = false;
        // A date present in both lists counts as running, because additions are checked first.
        if (CollectionUtils.contains(getAdditions(), date)) {
            // Addition list overrides the schedule
            included = true;
        }
        else if (CollectionUtils.contains(getExceptions(), date)) {
            // Exception list overrides the schedule
            included = false;
        }
        else {
            // The weekday is computed in the JVM default time zone.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            if (mDays.contains(dayOfWeek)) {
                // Basic schedule: M/T/W/Th/F/s/z
                included = true;
            }
        }
        return included;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public ArrayList<Date> getExceptions() {
        // Created on first access, so the getter never returns null, even when Gson left the field
        // unset.
        if (mExceptions == null) {
            mExceptions = new ArrayList<>();
        }
        return mExceptions;
    }

    public void putException(Date exception) {
        // Normalising here lets containsDate find the entry whatever time of day the caller
        // passed.
        exception = DateTimeUtils.midnight(exception);
        getExceptions().add(exception);
    }

    public ArrayList<Date> getAdditions() {
        if (mAdditions == null) {
            mAdditions = new ArrayList<>();
        }
        return mAdditions;
    }

    public void putAddition(Date addition) {
        addition = DateTimeUtils.midnight(addition);
        getAdditions().add(addition);
    }

    @Override
    public String toString() {
        return "ServiceCalendar{" +
                "mId='" + mId + '\'' +
                ", mDays=" + mDays +
                ", mExceptions=" + mExceptions +
                ", mAdditions=" + mAdditions +
                '}';
    }
}
