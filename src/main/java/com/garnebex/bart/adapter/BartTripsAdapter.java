package com.garnebex.bart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.bart.model.bart.node.BartTrip;
import com.garnebex.bart.view.BartTripRow;

/**
 * BART trips, one {@link BartTripRow} each.
 */
public class BartTripsAdapter extends EntityListAdapter<BartTrip> {

	public BartTripsAdapter(Context context) {
		super(context);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new BartTripRow(getContext());
		}
		BartTripRow row = (BartTripRow) convertView;
		row.setTrip(getItem(position));
		row.setDisclosureIndicatorVisible(isEnabled(position));
		return convertView;
	}
}
