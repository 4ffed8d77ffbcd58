/*
 * Keeps the current service alerts in a static synchronized list and parses alert XML into Alert
 * objects. refresh issues an AlertsRequest whose response replaces the list and posts
 * AlertsUpdatedEvent.
 */
package com.garnebex.bart.model.bart;

import com.android.volley.Response;
import com.garnebex.bart.bus.BartBus;
import com.garnebex.bart.bus.events.AlertsUpdatedEvent;
import com.garnebex.bart.http.AlertsRequest;
import com.garnebex.bart.http.RequestUtils;
import com.garnebex.bart.model.bart.node.Alert;
import com.garnebex.bart.util.XmlDom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public class Alerts {

	private static List<Alert> sAlerts;

	public static List<Alert> getAlerts() {
        if (sAlerts == null) {
            sAlerts = Collections.synchronizedList(new ArrayList<Alert>());
        }

        return sAlerts;
    }

    /**
     * Returns null when the XML cannot be parsed. Otherwise it returns a possibly empty list of
     * only those bsa elements whose Alert reports itself valid.
     */
    public static List<Alert> parseAlerts(String xmlString) {
        XmlDom dom = RequestUtils.parseDom(xmlString);
        List<Alert> alerts = null;

        if (dom != null) {
            List<XmlDom> nodes = dom.tags("bsa");
            alerts = new ArrayList<Alert>();
            Alert alert;

            for (XmlDom node : nodes) {
                alert = new Alert(node);

                if (alert.isValid()) {
                    alerts.add(alert);
                }
            }
        }

        return alerts;
    }

	public static void setAlerts(List<Alert> alerts) {
        // A null list becomes an empty one, so subscribers are notified even when the response
        // held no alerts.
        sAlerts = Collections.synchronizedList(alerts != null ? alerts : new ArrayList<Alert>());

        if (sAlerts != null) {
            BartBus.getInstance().post(new AlertsUpdatedEvent());
        }
	}

    public static void refresh() {
        // With a null error listener, a failed request leaves the current alerts unchanged and
        // posts no event.
        AlertsRequest request = new AlertsRequest(new Response.Listener<List<Alert>>() {
            @Override
            public void onResponse(List<Alert> alerts) {
                Alerts.setAlerts(alerts);
            }
        }, null);

        RequestUtils.executeRequest(request);
    }
}
