/*
 * A list row for one BART trip leg that shows origin and destination stations with their times and
 * a bullet in the route's colour. Its child views are inflated and looked up once, in the
 * constructor, and setLeg rebinds them only when the leg differs from the one shown.
 */
package com.garnebex.bart.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.bart.R;
import com.garnebex.bart.model.bart.node.BartTripLeg;

public class TripLegRow extends LinearLayout {
	/**
	 * Leg now shown, null until the first setLeg.
	 */
	private BartTripLeg mLeg;

	View mBullet;
	TextView mOriginStationText;
	TextView mOriginTimeText;
	TextView mDestinationStationText;
	TextView mDestinationTimeText;

	public TripLegRow(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.row_leg, this);
		injectViews();
	}

	private void injectViews() {
		mBullet = findViewById(R.id.bullet);
		mOriginStationText = (TextView) findViewById(R.id.origin_station_text);
		mOriginTimeText = (TextView) findViewById(R.id.origin_time_text);
		mDestinationStationText = (TextView) findViewById(R.id.destination_station_text);
		mDestinationTimeText = (TextView) findViewById(R.id.destination_time_text);
	}

	public void setLeg(BartTripLeg leg) {
		// An equal leg returns early, so a repeated bind does no work.
		if (mLeg == null || !mLeg.equals(leg)) {
			mLeg = leg;
			// A leg on a route not loaded yet keeps the bullet's colour.
			if (mLeg.getRoute() != null) {
				mBullet.setBackgroundColor(mLeg.getRoute().getColor());
			}
			mOriginStationText.setText(mLeg.getOriginStation().getName());
			// The leg supplies its times as ready-made strings, so no date formatting happens
			// here.
			mOriginTimeText.setText(mLeg.getOriginTimeString());
			mDestinationStationText.setText(mLeg.getDestinationStation().getName());
			mDestinationTimeText.setText(mLeg.getDestinationTimeString());
		}
	}
}
