/*
 * Holds one dated change to a service calendar, parsed from a split line of calendar id, yyyyMMdd
 * date and type. Type 1 adds service on that date and type 2 removes it.
 */
package com.garnebex.bart.model.caltrain.node;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceCalendarException {
    public static final int TYPE_ADDITION = 1;
    public static final int TYPE_REMOVAL = 2;

    private String mCalendarId;
    private Date mDate;
    private int mExceptionType;

    public ServiceCalendarException(String[] dataline) {
        mCalendarId = dataline[0];
        // No time zone is set, so the date is midnight in the JVM default zone. On a parse failure
        // the trace is printed and mDate stays null.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        try {
            mDate = fmt.parse(dataline[1]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The type is stored as given; values other than TYPE_ADDITION and TYPE_REMOVAL are not
        // rejected.
        mExceptionType = Integer.parseInt(dataline[2]);
    }

    public String getCalendarId() {
        return mCalendarId;
    }

    public void setCalendarId(String calendarId) {
        mCalendarId = calendarId;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public int getExceptionType() {
        return mExceptionType;
    }

    public void setExceptionType(int exceptionType) {
        mExceptionType = exceptionType;
    }

    @Override
    public String toString() {
        return "ServiceCalendarException{" +
                "mCalendarId='" + mCalendarId + '\'' +
                ", mDate=" + mDate +
                ", mExceptionType=" + mExceptionType +
                '}';
    }
}
