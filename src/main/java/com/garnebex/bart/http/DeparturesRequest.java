/*
 * Fetches real-time departures from one origin station as a Volley GET request, decoding and
 * parsing the body on Volley's worker thread and passing the list to the listener on the main
 * thread.
 */
package com.garnebex.bart.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garnebex.bart.model.bart.node.BartStation;
import com.garnebex.bart.model.bart.node.Departure;

import java.util.List;

public class DeparturesRequest extends Request<List<Departure>> {
    private Response.Listener<List<Departure>> mListener;

    public DeparturesRequest(BartStation origin, Response.Listener<List<Departure>> listener, Response.ErrorListener errorListener) {
        super(Method.GET, API.getDeparturesUrl(origin), errorListener);
        mListener = listener;
    }

    @Override
    protected void deliverResponse(List<Departure> response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<List<Departure>> parseNetworkResponse(NetworkResponse response) {
        String responseString = RequestUtils.getResponseString(response);
        List<Departure> responseDepartures = Departure.parseDepartures(responseString);

        // A null list means the reply could not be parsed, so Volley routes the failure to the
        // error listener; an empty list still counts as success.
        if (responseDepartures == null) {
            return Response.error(new VolleyError(response));
        }

        return Response.success(responseDepartures, HttpHeaderParser.parseCacheHeaders(response));
    }
}
