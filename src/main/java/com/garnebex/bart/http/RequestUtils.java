/*
 * Shared helpers for the request classes: one lazily created Volley queue, charset-aware decoding
 * of response bodies, and XML parsing that returns null on failure instead of throwing.
 */
package com.garnebex.bart.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.garnebex.bart.SuperApplication;
import com.garnebex.bart.util.XmlDom;

import java.io.UnsupportedEncodingException;

import org.xml.sax.SAXException;

public class RequestUtils {
    private static RequestQueue mRequestQueue;

    public static void executeRequest(Request<?> request) {
        // The queue is created on first use with the application context and reused for every
        // later request.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(SuperApplication.getContext());
        }
        mRequestQueue.add(request);
    }

    public static String getResponseString(NetworkResponse response) {
        String responseString;
        try {
            // Uses the charset named in the Content-Type header; if the JVM does not support it,
            // the bytes are decoded with the platform default instead.
            responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            responseString = new String(response.data);
        }
        return responseString;
    }

    public static XmlDom parseDom(String xmlString) {
        XmlDom xml = null;
        try {
            xml = new XmlDom(xmlString);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return xml;
    }
}
