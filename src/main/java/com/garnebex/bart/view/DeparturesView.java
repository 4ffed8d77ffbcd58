/*
 * View listing departures from a scheduler's origin: render sets the from-station heading, then
 * rebuilds the container with one new DepartureRow per departure, in the scheduler's order.
 */
package com.garnebex.bart.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.bart.R;
import com.garnebex.bart.model.bart.BartScheduler;
import com.garnebex.bart.model.bart.node.Departure;

public class DeparturesView extends LinearLayout {
	TextView mFromStationText;
	LinearLayout mDeparturesContainer;
	
	public DeparturesView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_departures, this);
		injectViews();
	}
	
	private void injectViews() {
		mFromStationText = (TextView) findViewById(R.id.from_station_text);
		mDeparturesContainer = (LinearLayout) findViewById(R.id.departures_container);
	}
	
	public void render(BartScheduler scheduler) {
		mFromStationText.setText(getContext().getString(R.string.from_station,
				scheduler.getOrigin().getName()));
		
		// Unlike DepartureRow, nothing is reused: every render discards the previous rows, so a
		// scheduler with no departures leaves an empty list.
		mDeparturesContainer.removeAllViews();
		DepartureRow departureRow;
		
		for (Departure departure : scheduler.getDepartures()) {
			departureRow = new DepartureRow(getContext());
			departureRow.render(departure);
			mDeparturesContainer.addView(departureRow);
		}
	}
}
