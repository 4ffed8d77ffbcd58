/*
 * Downloads the route list as a Volley GET request, parses it on the worker thread and, once it
 * parses, stores the raw XML through BartRoutes before the list reaches the listener on the main
 * thread.
 */
package com.garnebex.bart.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garnebex.bart.model.bart.BartRoutes;
import com.garnebex.bart.model.bart.node.BartRoute;

import java.util.List;

public class RoutesRequest extends Request<List<BartRoute>> {
    private static final String ROUTES_URL = "http://api.bart.gov/api/route.aspx?cmd=routes&key=YOUR_BART_API_KEY";
    private Response.Listener<List<BartRoute>> mListener;

    public RoutesRequest(Response.Listener<List<BartRoute>> listener, Response.ErrorListener errorListener) {
        super(Method.GET, ROUTES_URL, errorListener);
        mListener = listener;
    }

    @Override
    protected void deliverResponse(List<BartRoute> response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<List<BartRoute>> parseNetworkResponse(NetworkResponse response) {
        String responseString = RequestUtils.getResponseString(response);
        List<BartRoute> responseRoutes = BartRoutes.parseRoutes(responseString);

        // The cache write sits in the success branch, so only XML that parsed into routes is
        // stored, and a failed reply never reaches the cache call.
        if (responseRoutes == null) {
            return Response.error(new VolleyError(response));
        } else {
            BartRoutes.cacheRoutesXml(responseString);
        }

        return Response.success(responseRoutes, HttpHeaderParser.parseCacheHeaders(response));
    }
}
