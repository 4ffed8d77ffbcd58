/*
 * Represents one scheduled train run: id, name, route id and service-calendar id, from a split
 * data line or from Gson. getRoute and getCalendar resolve their objects through
 * CaltrainGtfsProvider from the stored ids on first call and cache them. Stops are attached one by
 * one with putStop and kept in the order the caller adds them, with no sorting. Equality and
 * hashing use only the four strings, not route, calendar or stops.
 */
package com.garnebex.bart.model.caltrain.node;

import com.garnebex.bart.model.caltrain.CaltrainGtfsProvider;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CaltrainTrain {
    @SerializedName("id")
    String mId;
    @SerializedName("name")
    String mName;
    @SerializedName("route_id")
    String mRouteId;
    @SerializedName("calendar_id")
    String mCalendarId;

    @SerializedName("route")
    CaltrainRoute mRoute;
    @SerializedName("calendar")
    ServiceCalendar mServiceCalendar;
    // Storage for this train's stops as they come in
    private List<CaltrainStop> mStopList;

    /**
     * Expects columns in the order id, name, route id, calendar id; fewer than four elements
     * throws ArrayIndexOutOfBoundsException.
     */
    public CaltrainTrain(String[] dataline) {
        mId = dataline[0];
        mName = dataline[1];
        mRouteId = dataline[2];
        mCalendarId = dataline[3];
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getRouteId() {
        return mRouteId;
    }

    public void setRouteId(String routeId) {
        mRouteId = routeId;
    }

    public CaltrainRoute getRoute() {
        // If there's no route loaded in to memory yet, try to load it and add it to the train
        if (mRoute == null) {
            // If the provider finds no route for this id, the result stays null and the lookup
            // repeats on the next call.
            mRoute = CaltrainGtfsProvider.getRoute(getRouteId());
        }
        return mRoute;
    }

    public String getCalendarId() {
        return mCalendarId;
    }

    public void setCalendarId(String calendarId) {
        mCalendarId = calendarId;
    }

    public ServiceCalendar getCalendar() {
        // If there's no calendar loaded in to memory yet, try to load it and add it to the train
        if (mServiceCalendar == null) {
            // The same rule as getRoute: only a non-null calendar is cached.
            mServiceCalendar = CaltrainGtfsProvider.getServiceCalendar(getCalendarId());
        }
        return mServiceCalendar;
    }

    public void putStop(CaltrainStop stop) {
        // The list is created on the first put, so getStopList returns null, not an empty list,
        // for a train with no stops. Duplicate stops are kept.
        if (mStopList == null) {
            mStopList = new ArrayList<>();
        }
        mStopList.add(stop);
    }

    public List<CaltrainStop> getStopList() {
        // Returns the stored list itself, so changes made by a caller alter this train's stops.
        return mStopList;
    }

    @Override
    public String toString() {
        // Includes the whole stop list, printed with each stop's own toString.
        return "Trip{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mRouteId='" + mRouteId + '\'' +
                ", mCalendarId='" + mCalendarId + '\'' +
                ", mStopList=" + mStopList +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CaltrainTrain trip = (CaltrainTrain) o;

        // Route, calendar and stops are excluded, so loading them lazily or adding stops never
        // changes equality or the hash.
        if (mCalendarId != null ? !mCalendarId.equals(trip.mCalendarId) : trip.mCalendarId != null)
            return false;
        if (mId != null ? !mId.equals(trip.mId) : trip.mId != null) return false;
        if (mName != null ? !mName.equals(trip.mName) : trip.mName != null) return false;
        if (mRouteId != null ? !mRouteId.equals(trip.mRouteId) : trip.mRouteId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mRouteId != null ? mRouteId.hashCode() : 0);
        result = 31 * result + (mCalendarId != null ? mCalendarId.hashCode() : 0);
        return result;
    }
}
