/*
 * Extends the trip list with an optional departures row at position 0. That row shows only while
 * the flag is set and the scheduler has departures. While it shows, every position-based method
 * shifts by one: getItem returns null for row 0, and later rows map to the parent list at index
 * minus one.
 */
package com.garnebex.bart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.bart.model.bart.BartScheduler;
import com.garnebex.bart.model.bart.node.BartTrip;
import com.garnebex.bart.util.CollectionUtils;
import com.garnebex.bart.view.DeparturesView;

import java.util.Date;

public class BartScheduleAdapter extends BartTripsAdapter {

	private boolean mShowDepartures;

	private BartScheduler mScheduler;

	private DeparturesView mDeparturesView;

	public BartScheduleAdapter(Context context, BartScheduler scheduler) {
		super(context);
		mScheduler = scheduler;
	}

	@Override
	public BartTrip getItem(int index) {
		if (index == 0 && shouldShowDepartures())
			return null;
		// With the departures row shown, position 3 reads trip 2 of the parent list.
		return super.getItem(shouldShowDepartures() ? index - 1 : index);
	}

	@Override
	public int getCount() {
		// The departures row comes on top of the trips.
		return super.getCount() + (shouldShowDepartures() ? 1 : 0);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 && shouldShowDepartures() ? 1 : 0;
	}

	public boolean shouldShowDepartures() {
		return mShowDepartures
				&& !CollectionUtils.isEmpty(mScheduler.getDepartures());
	}

	public void setShowDepartures(boolean show) {
		mShowDepartures = show;
		// The departures view is created once, when first needed, and kept even after the flag is
		// cleared.
		if (mShowDepartures && mDeparturesView == null) {
			mDeparturesView = new DeparturesView(getContext());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (position == 0 && shouldShowDepartures()) {
			view = convertView == null ? mDeparturesView : convertView;
			mDeparturesView.render(mScheduler);
		} else {
			view = super.getView(position, convertView, parent);
		}
		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		BartTrip trip = getItem(position);
		// Only trips that leave after now can be clicked; the departures row is disabled because
		// getItem gives null for it.
		return trip != null && new Date().before(trip.getOriginDate());
	}
}
