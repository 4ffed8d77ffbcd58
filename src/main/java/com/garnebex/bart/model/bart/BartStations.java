/*
 * Singleton provider of BART stations, loaded lazily from cached station XML in preferences and
 * replaced by network responses. setStations rebuilds a map from abbreviation to station, used by
 * getStation. getStation in turn resolves the saved origin and destination, which are stored as
 * abbreviations. updateStations fires a stations request and a routes request together, sharing
 * one error listener. StationsUpdatedEvent is posted when the station count changes.
 */
package com.garnebex.bart.model.bart;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garnebex.bart.bus.BartBus;
import com.garnebex.bart.bus.events.StationsUpdatedEvent;
import com.garnebex.bart.http.RequestUtils;
import com.garnebex.bart.http.RoutesRequest;
import com.garnebex.bart.http.StationsRequest;
import com.garnebex.bart.model.StationsProvider;
import com.garnebex.bart.model.bart.node.BartRoute;
import com.garnebex.bart.model.bart.node.BartStation;
import com.garnebex.bart.util.CollectionUtils;
import com.garnebex.bart.util.PreferenceUtils;
import com.garnebex.bart.util.XmlDom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class BartStations implements StationsProvider<BartStation> {

	private static final String STATIONS_PREFS = "STATIONS";
	private static final String STATIONS_CACHE = "com.garnebex.bart.cache.stations";
	private static final String FORM_PREFS = "FORM";
	private static final String ORIGIN_STATION_KEY = "com.garnebex.bart.form.origin";
	private static final String DESTINATION_STATION_KEY = "com.garnebex.bart.form.destination";

	private List<BartStation> mStations;
    private HashMap<String, BartStation> mStationAbbreviations;
    private static BartStations sInstance;

	public interface OnBartStationsUpdatedListener {
		public void onBartStationsUpdated(BartStations bartStations, boolean status);
	}

	public static BartStations getInstance() {
        if (sInstance == null) {
            sInstance = new BartStations();
        }

		return sInstance;
	}

    /**
     * Stores the raw XML only; a list already in memory is not reloaded from it.
     */
    public static void cacheStationsXml(String xmlString) {
        PreferenceUtils.setString(STATIONS_PREFS, STATIONS_CACHE, xmlString);
    }

	@Override
	public BartStation getSelectedOrigin() {
		// A saved abbreviation wins, and with none saved the first station is the default. A saved
		// abbreviation missing from the map yields null, not the default.
		BartStation selectedOrigin = null;

		if (PreferenceUtils.hasKey(FORM_PREFS, ORIGIN_STATION_KEY)) {
			selectedOrigin = getStation(PreferenceUtils.getString(FORM_PREFS, ORIGIN_STATION_KEY));
		} else if (!CollectionUtils.isEmpty(getStations())) {
			// getStations above has just initialized mStations, so it is read directly.
			selectedOrigin = mStations.get(0);
		}

		return selectedOrigin;
	}

    @Override
    public BartStation getSelectedDestination() {
        BartStation selectedDest = null;

        if (PreferenceUtils.hasKey(FORM_PREFS, DESTINATION_STATION_KEY)) {
            selectedDest = getStation(PreferenceUtils.getString(FORM_PREFS, DESTINATION_STATION_KEY));
        } else if (!CollectionUtils.isEmpty(getStations())) {
            // Defaults to the last station, so origin and destination differ whenever the list has
            // more than one entry.
            selectedDest = mStations.get(mStations.size() - 1);
        }

        return selectedDest;
    }

	public BartStation getStation(String abbreviation) {
        // Loading the stations builds the map as a side effect. With no cache and no download yet,
        // the map stays null and this returns null.
        if (mStationAbbreviations == null) {
            getStations();
        }

        return mStationAbbreviations != null ? mStationAbbreviations.get(abbreviation) : null;
	}

	@Override
	public List<BartStation> getStations() {
		if (mStations == null) {
			if (PreferenceUtils.hasKey(STATIONS_PREFS, STATIONS_CACHE)) {
				String stationsXmlString = PreferenceUtils.getString(STATIONS_PREFS, STATIONS_CACHE);
                // If the cache parses to nothing, setStations ignores it and mStations stays null,
                // so the next call reads the cache again.
                setStations(parseStations(stationsXmlString));
			} else {
                // This empty list is replaced only by a later setStations call.
                mStations = Collections.synchronizedList(new ArrayList<BartStation>());
            }
		}

		return mStations;
	}

    public static List<BartStation> parseStations(String xmlString) {
        List<BartStation> stations = null;
        XmlDom stationsDom = RequestUtils.parseDom(xmlString);

        if (stationsDom != null) {
            List<XmlDom> xmlNodes = stationsDom.tags("station");
            stations = new ArrayList<BartStation>();

            for (XmlDom node : xmlNodes) {
                stations.add(new BartStation(node));
            }
        }

        return stations;
    }

	@Override
	public void setSelectedDestination(BartStation station) {
		// Only the abbreviation is persisted; a null station throws here.
		PreferenceUtils.setString(FORM_PREFS, DESTINATION_STATION_KEY, station.getAbbreviation());
	}
	@Override
	public void setSelectedOrigin(BartStation station) {
		PreferenceUtils.setString(FORM_PREFS, ORIGIN_STATION_KEY, station.getAbbreviation());
	}

	public void setStations(List<BartStation> stations) {
		// Null or empty lists are ignored, so a failed or empty response never clears existing
		// stations.
		if (!CollectionUtils.isEmpty(stations)) {

            // The old size decides whether to notify. E.g. 48 cached then 48 downloaded posts
            // nothing; 0 then 48 posts the event.
            int count = CollectionUtils.size(mStations);

            // Wraps the caller's list rather than copying it, so later changes to that list show
            // through.
            mStations = Collections.synchronizedList(stations);

            if (mStations != null) {
                mStationAbbreviations = new HashMap<>();

                // Iterating a synchronizedList requires a manual lock on it.
                synchronized (mStations) {
                    for (BartStation station : mStations) {
                        mStationAbbreviations.put(station.getAbbreviation(), station);
                    }
                }

                // Only a change in count notifies subscribers; a list of the same size with
                // different stations updates the map without an event.
                if (mStations.size() != count) {
                    BartBus.getInstance().post(new StationsUpdatedEvent(this));
                }
            }
        }
	}

    @Override
    public void updateStations() {
        updateStations(null);
    }

	public void updateStations(final OnBartStationsUpdatedListener listener) {

        // Shared by both requests, so a listener may hear of failure twice, or of success and then
        // failure.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onBartStationsUpdated(BartStations.this, false);
                }
            }
        };

		StationsRequest request = new StationsRequest(new Response.Listener<List<BartStation>>() {
            @Override
            public void onResponse(List<BartStation> stations) {
                setStations(stations);

                if (listener != null) {
                    listener.onBartStationsUpdated(BartStations.this, true);
                }
            }
        }, errorListener);

        RequestUtils.executeRequest(request);

        // Route success only replaces BartRoutes' in-memory list and never calls the listener.
        RoutesRequest routesRequest = new RoutesRequest(new Response.Listener<List<BartRoute>>() {
            @Override
            public void onResponse(List<BartRoute> routes) {
                BartRoutes.setRoutes(routes);
            }
        }, errorListener);

        RequestUtils.executeRequest(routesRequest);
	}
}
