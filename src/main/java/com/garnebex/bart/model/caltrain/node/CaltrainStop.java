/*
 * Represents a train's scheduled call at one station: trip id, time of day, station id and
 * position within the trip. A stop is parsed from a split data line or filled by Gson. The station
 * object is not read from the line; getStation resolves it through CaltrainGtfsProvider on first
 * call and keeps it. Equality and hashing ignore the cached station, so a stop compares the same
 * before and after it is loaded.
 */
package com.garnebex.bart.model.caltrain.node;

import com.garnebex.bart.model.caltrain.CaltrainGtfsProvider;
import com.garnebex.bart.util.CaltrainUtils;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CaltrainStop {
    @SerializedName("trip_id")
    String mTripId;
    @SerializedName("time")
    Date mTime;
    @SerializedName("station_id")
    String mStationId;
    @SerializedName("station")
    CaltrainStation mStation;
    @SerializedName("ordinal")
    int mOrdinal;

    /**
     * Uses column 0 for the trip id, 1 for the time, 3 for the station id and 4 for the ordinal;
     * column 2 is skipped.
     */
    public CaltrainStop(String[] dataline) {
        mTripId = dataline[0];

        // Only hours, minutes and seconds are parsed, so the Date falls on 1 January 1970 in the
        // Caltrain zone and times compare by time of day. Parsing is lenient by default, so
        // "25:10:00" rolls to 01:10 on the next day and still sorts after same-day times.
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");
        fmt.setTimeZone(CaltrainUtils.getCaltrainTimezone());
        try {
            mTime = fmt.parse(dataline[1]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mStationId = dataline[3];
        mOrdinal = Integer.parseInt(dataline[4]);
    }

    public String getTripId() {
        return mTripId;
    }

    public void setTripId(String tripId) {
        mTripId = tripId;
    }

    public Date getTime() {
        return mTime;
    }

    public void setTime(Date time) {
        mTime = time;
    }

    public String getStationId() {
        return mStationId;
    }

    public void setStationId(String stationId) {
        mStationId = stationId;
    }

    public CaltrainStation getStation() {
        // If there's no station loaded in to memory yet, try to load it and add it to the stop
        if (mStation == null) {
            // Once a station is found it is kept; if the provider returns null, the lookup is
            // repeated on every later call.
            mStation = CaltrainGtfsProvider.getStation(getStationId());
        }
        return mStation;
    }

    public int getOrdinal() {
        return mOrdinal;
    }

    public void setOrdinal(int ordinal) {
        mOrdinal = ordinal;
    }

    @Override
    public String toString() {
        return "Stop{" +
                "mTripId='" + mTripId + '\'' +
                ", mTime=" + mTime +
                ", mStationId='" + mStationId + '\'' +
                ", mOrdinal=" + mOrdinal +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CaltrainStop stop = (CaltrainStop) o;

        if (mOrdinal != stop.mOrdinal) return false;
        if (mStationId != null ? !mStationId.equals(stop.mStationId) : stop.mStationId != null) return false;
        if (mTime != null ? !mTime.equals(stop.mTime) : stop.mTime != null) return false;
        if (mTripId != null ? !mTripId.equals(stop.mTripId) : stop.mTripId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mTripId != null ? mTripId.hashCode() : 0;
        result = 31 * result + (mTime != null ? mTime.hashCode() : 0);
        result = 31 * result + (mStationId != null ? mStationId.hashCode() : 0);
        result = 31 * result + mOrdinal;
        return result;
    }
}
