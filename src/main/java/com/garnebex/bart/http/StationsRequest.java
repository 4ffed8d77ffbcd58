/*
 * Downloads the station list as a Volley GET request, parses it on the worker thread, caches the
 * raw XML through BartStations once it parses, and delivers the list to the listener on the main
 * thread.
 */
package com.garnebex.bart.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garnebex.bart.model.bart.BartStations;
import com.garnebex.bart.model.bart.node.BartStation;

import java.util.List;

public class StationsRequest extends Request<List<BartStation>> {
    private static final String STATIONS_URL = "http://api.bart.gov/api/stn.aspx?cmd=stns&key=YOUR_BART_API_KEY";
    private Response.Listener<List<BartStation>> mListener;

    public StationsRequest(Response.Listener<List<BartStation>> listener, Response.ErrorListener errorListener) {
        super(Method.GET, STATIONS_URL, errorListener);
        mListener = listener;
    }

    @Override
    protected void deliverResponse(List<BartStation> response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<List<BartStation>> parseNetworkResponse(NetworkResponse response) {
        String responseString = RequestUtils.getResponseString(response);
        List<BartStation> responseStations = BartStations.parseStations(responseString);

        // Returning before the cache call means a reply that fails to parse is never cached, and
        // the error listener gets a VolleyError wrapping the raw response.
        if (responseStations == null) {
            return Response.error(new VolleyError(response));
        }

        BartStations.cacheStationsXml(responseString);
        return Response.success(responseStations, HttpHeaderParser.parseCacheHeaders(response));
    }
}
