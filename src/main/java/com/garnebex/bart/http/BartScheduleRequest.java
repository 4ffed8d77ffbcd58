/*
 * Requests a trip plan between two stations for a given date and time, and turns the single XML
 * reply into both a departures list and a trip list. The URL is built once in the constructor from
 * the stations and the date, so the query cannot change after creation, but setListener can swap
 * the listener before delivery.
 */
package com.garnebex.bart.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garnebex.bart.model.bart.node.BartStation;
import com.garnebex.bart.model.bart.node.BartTrip;
import com.garnebex.bart.model.bart.node.Departure;
import com.garnebex.bart.util.XmlDom;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BartScheduleRequest extends Request<BartScheduleResponse> {
    private Response.Listener<BartScheduleResponse> mListener;

    private static String getUrl(BartStation origin, BartStation destination, Date departDate) {
        // A null date means now, so the query asks for trips leaving at the moment the request is
        // built.
        if (departDate == null) {
            departDate = new Date();
        }

        return API.getScheduleUrl(origin,
                destination,
                getFormattedDate(departDate),
                getFormattedTime(departDate));
    }

    /**
     * Produces a zero-padded month/day/four-digit-year string, and its slashes go into the query
     * unencoded.
     */
    private static String getFormattedDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        return dateFormat.format(date);
    }

    /**
     * Gives the hour without padding, the minutes and the locale's AM/PM marker, then URL-encodes
     * the colon and space, so 5:07 PM becomes 5%3A07+PM.
     */
    private static String getFormattedTime(Date date) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");

        String formattedTime = null;
        try {
            formattedTime = URLEncoder.encode(timeFormat.format(date), "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return formattedTime;
    }

    public BartScheduleRequest(BartStation origin, BartStation destination, Date departDate,
                               Response.Listener<BartScheduleResponse> listener,
                               Response.ErrorListener errorListener) {
        super(Method.GET, getUrl(origin, destination, departDate), errorListener);
        mListener = listener;
    }

    @Override
    protected void deliverResponse(BartScheduleResponse response) {
        // The listener may be cleared with setListener(null), and the parsed response is then
        // dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected Response<BartScheduleResponse> parseNetworkResponse(NetworkResponse response) {
        String responseString = RequestUtils.getResponseString(response);
        List<Departure> responseDepartures = Departure.parseDepartures(responseString);
        List<BartTrip> responseTrips = parseTrips(responseString);

        // The request fails only when both parses fail; if just one succeeds, the response is
        // still delivered with the other list null, so listeners must check each list.
        if (responseTrips == null && responseDepartures == null) {
            return Response.error(new VolleyError(response));
        }

        BartScheduleResponse scheduleResponse =
                new BartScheduleResponse(responseDepartures, responseTrips);

        return Response.success(scheduleResponse, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Returns null only when the XML cannot be parsed at all; a well-formed reply with no trip
     * elements gives an empty list, and otherwise there is one BartTrip per trip element.
     */
    private List<BartTrip> parseTrips(String xml) {
        XmlDom dom = RequestUtils.parseDom(xml);
        List<BartTrip> trips;
        if (dom == null) {
            trips = null;
        } else {
            List<XmlDom> tripObjects = dom.tags("trip");
            trips = new ArrayList<>();

            if (tripObjects != null) {
                for (XmlDom tripObject : tripObjects) {
                    trips.add(new BartTrip(tripObject));
                }
            }
        }
        return trips;
    }

    public void setListener(Response.Listener<BartScheduleResponse> listener) {
        mListener = listener;
    }
}
