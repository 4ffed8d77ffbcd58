/*
 * Fetches today's service alerts as a Volley GET request: the body is decoded to text on Volley's
 * worker thread, parsed by Alerts.parseAlerts, and the resulting list is handed to the listener on
 * the main thread.
 */
package com.garnebex.bart.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garnebex.bart.model.bart.Alerts;
import com.garnebex.bart.model.bart.node.Alert;

import java.util.List;

public class AlertsRequest extends Request<List<Alert>> {
    private static final String ALERTS_URL = "http://api.bart.gov/api/bsa.aspx?cmd=bsa&key=YOUR_BART_API_KEY&date=today";
    private Response.Listener<List<Alert>> mListener;

    public AlertsRequest(Response.Listener<List<Alert>> listener, Response.ErrorListener errorListener) {
        super(Method.GET, ALERTS_URL, errorListener);
        mListener = listener;
    }

    @Override
    protected void deliverResponse(List<Alert> response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<List<Alert>> parseNetworkResponse(NetworkResponse response) {
        String responseString = RequestUtils.getResponseString(response);
        List<Alert> responseAlerts = Alerts.parseAlerts(responseString);

        // A null result from the parser means the body could not be read as alerts, so the request
        // fails and the error listener is called instead.
        if (responseAlerts == null) {
            return Response.error(new VolleyError(response));
        }

        return Response.success(responseAlerts, HttpHeaderParser.parseCacheHeaders(response));
    }
}
