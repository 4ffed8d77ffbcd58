/*
 * Holds the two lists parsed from one schedule reply, stored as given; either may be null when its
 * parse failed.
 */
package com.garnebex.bart.http;

import com.garnebex.bart.model.bart.node.BartTrip;
import com.garnebex.bart.model.bart.node.Departure;

import java.util.List;

public class BartScheduleResponse {
    private List<Departure> mDepartures;
    private List<BartTrip> mTrips;

    public BartScheduleResponse(List<Departure> departures, List<BartTrip> trips) {
        mDepartures = departures;
        mTrips = trips;
    }

    public List<Departure> getDepartures() {
        return mDepartures;
    }

    public List<BartTrip> getTrips() {
        return mTrips;
    }
}
