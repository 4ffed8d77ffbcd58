/*
 * Keeps the BART route list in a static field, with the raw route XML persisted in preferences and
 * parsed lazily on first access. setRoutes replaces the in-memory list without touching the cache,
 * and getRoute looks up a route by id.
 */
package com.garnebex.bart.model.bart;

import android.text.TextUtils;

import com.garnebex.bart.http.RequestUtils;
import com.garnebex.bart.model.bart.node.BartRoute;
import com.garnebex.bart.util.PreferenceUtils;
import com.garnebex.bart.util.XmlDom;

import java.util.ArrayList;
import java.util.List;

public class BartRoutes {

	private static final String ROUTES_PREFS = "ROUTES";
	private static final String ROUTES_CACHE = "com.garnebex.bart.cache.routes";
    private static List<BartRoute> sRoutes;

    public static void cacheRoutesXml(String xmlString) {
        PreferenceUtils.setString(ROUTES_PREFS, ROUTES_CACHE, xmlString);
    }

    /**
     * Linear search comparing ids with TextUtils.equals, which treats two nulls as equal. Returns
     * null if no routes are loaded or none matches.
     */
    public static BartRoute getRoute(String routeId) {
        List<BartRoute> routes = getRoutes();
        if (routes == null) {
            return null;
        }

        for (BartRoute route : routes) {
            if (TextUtils.equals(route.getId(), routeId)) {
                return route;
            }
        }

        return null;
    }

    public static List<BartRoute> getRoutes() {
        // Parses the cached XML only while no list is loaded. Without cached XML this returns
        // null, and a failed parse leaves the list null, so the next call parses again.
        if (sRoutes == null && PreferenceUtils.hasKey(ROUTES_PREFS, ROUTES_CACHE)) {
            String routesXmlString = PreferenceUtils.getString(ROUTES_PREFS, ROUTES_CACHE);
            sRoutes = parseRoutes(routesXmlString);
        }

        return sRoutes;
    }

    public static List<BartRoute> parseRoutes(String xmlString) {
        XmlDom routesDom = RequestUtils.parseDom(xmlString);
        List<BartRoute> routes = null;

        if (routesDom != null) {
            List<XmlDom> routeNodes = routesDom.tags("route");
            routes = new ArrayList<BartRoute>();

            for (XmlDom node : routeNodes) {
                routes.add(new BartRoute(node));
            }
        }

        return routes;
    }

    public static void setRoutes(List<BartRoute> routes) {
        sRoutes = routes;
    }
}
