/*
 * Shows the names of the given stations, in their order, through an array adapter. A null list
 * gives an empty adapter, and later changes to the stations are not seen.
 */
package com.garnebex.bart.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.garnebex.bart.model.Station;

import java.util.ArrayList;
import java.util.List;

public class StationsAdapter extends ArrayAdapter<CharSequence> {

	public StationsAdapter(Context context, List<Station> stations) {
		// Defaults to the platform's simple spinner item layout.
		this(context, android.R.layout.simple_spinner_item, stations);
	}

	public StationsAdapter(Context context, int resource, List<Station> stations) {
		super(context, resource, getStationNames(stations));
	}

	private static List<CharSequence> getStationNames(List<Station> stations) {
		List<CharSequence> stationNames = new ArrayList<CharSequence>();
		if (stations != null) {
			for (Station station : stations) {
				stationNames.add(station.getName());
			}
		}
		return stationNames;
	}

}
