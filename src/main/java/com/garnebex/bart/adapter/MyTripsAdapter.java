/*
 * Shows saved BART and Caltrain trips grouped under day headers such as Today, Tomorrow or a
 * formatted date. The list is sorted by origin date, and each sort or removal rebuilds mSections,
 * a map from header label to trip count. Header positions are derived from those counts. Each
 * position-based method turns a list position into a trip index by subtracting the headers above
 * it. Headers can't be clicked or dismissed.
 */
package com.garnebex.bart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.bart.R;
import com.garnebex.bart.model.Agency;
import com.garnebex.bart.model.Trip;
import com.garnebex.bart.model.bart.node.BartTrip;
import com.garnebex.bart.model.caltrain.node.CaltrainSegment;
import com.garnebex.bart.view.BartTripRow;
import com.garnebex.bart.view.SegmentRow;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class MyTripsAdapter extends EntityListAdapter<Trip> implements
		SelectiveSwipeDismissAdapter {

	/**
	 * Maps each header label to the number of trips under it; the map's iteration order is the
	 * order of the sections on screen.
	 */
	private TreeMap<String, Integer> mSections;

	public MyTripsAdapter(Context context) {
		super(context);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean canDismissItem(int position) {
		// A negative binary search result means the position is not a header.
		return Arrays.binarySearch(getSectionHeaderIndices(), position) < 0;
	}

	private int getAdjustedPosition(int position) {
		int subtract = 0;
		for (int index : getSectionHeaderIndices()) {
			// Counts the headers above the position; with headers at 0 and 3, position 4 gives 4 -
			// 2 = 2, the third trip.
			if (position > index)
				++subtract;
		}
		return position - subtract;
	}

	@Override
	public int getCount() {
		// One extra row per section header.
		return super.getCount() + mSections.size();
	}

	private String getHumanReadableDateString(Trip trip) {
		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		int currentMonth = cal.get(Calendar.MONTH);
		int currentDay = cal.get(Calendar.DAY_OF_MONTH);
		// the day after today, rolling over month and year ends
		Calendar tomorrowCal = Calendar.getInstance();
		tomorrowCal.add(Calendar.DAY_OF_MONTH, 1);
		cal.setTime(trip.getOriginDate());
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		String dateStr;
		// Compares calendar fields rather than instants, so any time on the same local day counts
		// as today.
		if (year == currentYear && month == currentMonth && day == currentDay) {
			dateStr = getContext().getString(R.string.today);
		} else if (year == tomorrowCal.get(Calendar.YEAR)
				&& month == tomorrowCal.get(Calendar.MONTH)
				&& day == tomorrowCal.get(Calendar.DAY_OF_MONTH)) {
			dateStr = getContext().getString(R.string.tomorrow);
		} else {
			// Other days use the default locale's date format, which the section comparator parses
			// back.
			DateFormat format = DateFormat.getDateInstance();
			dateStr = format.format(trip.getOriginDate());
		}
		return dateStr;
	}

	@Override
	public Trip getItem(int index) {
		return super.getItem(getAdjustedPosition(index));
	}

	@Override
	public int getItemViewType(int position) {
		int viewType;
		if (Arrays.binarySearch(getSectionHeaderIndices(), position) >= 0) {
			// Types are 0 for a header, 1 for a BART row and 2 for a Caltrain row, matching
			// getViewTypeCount.
			viewType = 0;
		} else {
			Trip trip = getItem(position);
			viewType = trip.getAgency() == Agency.BART ? 1
					: trip.getAgency() == Agency.CALTRAIN ? 2 : -1;
		}
		return viewType;
	}

	private int[] getSectionHeaderIndices() {
		Integer[] sizes = mSections.values().toArray(new Integer[0]);
		int[] sectionHeaderIndices = new int[mSections.size()];
		for (int i = 1; i < mSections.size(); i++) {
			// Each header comes after the previous header and its trips; sizes [2, 3, 1] give
			// headers at 0, 3 and 7.
			sectionHeaderIndices[i] = sectionHeaderIndices[i - 1]
					+ (sizes[i - 1] + 1);
		}
		return sectionHeaderIndices;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		int sectionIndex = Arrays.binarySearch(getSectionHeaderIndices(),
				position);
		if (sectionIndex < 0) {
			view = getViewForTrip(position, getItem(position), convertView);
		} else {
			// Key i of the sorted map is the label of the header found at sectionIndex i.
			String[] sectionHeaders = mSections.keySet().toArray(new String[0]);
			if (convertView == null) {
				convertView = View
						.inflate(getContext(), R.layout.view_list_separator, null);
			}
			view = convertView;
			TextView text = (TextView) view;
			text.setText(sectionHeaders[sectionIndex]);
		}
		return view;
	}

	private View getViewForTrip(int position, Trip trip, View convertView) {
		View view;
		if (trip.getAgency() == Agency.BART) {
			// The view type keeps BART and Caltrain rows in separate recycling pools, so a
			// recycled view here has the class this cast expects.
			view = (BartTripRow) convertView;
			if (view == null) {
				view = new BartTripRow(getContext());
				((BartTripRow) view).setNotificationCheckboxVisible(true);
				((BartTripRow) view).setDisclosureIndicatorVisible(true);
				((BartTripRow) view).setShouldHideReferral(true);
			}
			BartTripRow row = (BartTripRow) view;
			row.setTrip((BartTrip) trip);
		} else if (trip.getAgency() == Agency.CALTRAIN) {
			view = (SegmentRow) convertView;
			if (view == null) {
				view = new SegmentRow(getContext());
				((SegmentRow) view).setNotificationCheckboxVisible(true);
				((SegmentRow) view).setDisclosureIndicatorVisible(true);
				((SegmentRow) view).setShouldHideReferral(true);
			}
			SegmentRow row = (SegmentRow) view;
			row.setSegment((CaltrainSegment) trip);
		} else {
			view = convertView;
		}
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public void remove(Trip object) {
		// Removing without notifying lets the sections be rebuilt first, so header positions are
		// not computed from stale counts.
		super.remove(object, false);
		updateSections();
		notifyDataSetChanged();
	}

	@Override
	protected void sort(List<Trip> list) {
		Collections.sort(list, new Comparator<Trip>() {
			@Override
			public int compare(Trip lhs, Trip rhs) {
				return lhs.getOriginDate().compareTo(rhs.getOriginDate());
			}
		});
		// EntityListAdapter calls sort after adds, addAll and clear, so the sections follow those
		// changes.
		updateSections();
	}

	private void updateSections() {
		// A fresh map drops any section whose trips are all gone.
		mSections = new TreeMap<String, Integer>(mSectionComparator);
		for (Trip trip : mList) {
			Integer sectionSize = mSections.get(getHumanReadableDateString(trip));
			mSections.put(getHumanReadableDateString(trip),
					sectionSize == null ? 1 : (sectionSize + 1));
		}
	}

	/**
	 * Puts Today first and Tomorrow second, and orders other labels by the dates they show.
	 */
	private Comparator<String> mSectionComparator = new Comparator<String>() {

		@Override
		public int compare(String lhs, String rhs) {
			String today = getContext().getString(R.string.today);
			String tomorrow = getContext().getString(R.string.tomorrow);
			// Equal labels compare as equal, so the map merges trips on the same day into one
			// section.
			int diff = lhs.compareTo(rhs);
			if (diff != 0) {
				if (lhs.equalsIgnoreCase(today)) {
					diff = -1;
				} else if (rhs.equalsIgnoreCase(today)) {
					diff = 1;
				} else if (lhs.equalsIgnoreCase(tomorrow)) {
					diff = -1;
				} else if (rhs.equalsIgnoreCase(tomorrow)) {
					diff = 1;
				} else {
					DateFormat format = DateFormat.getDateInstance();
					try {
						diff = format.parse(lhs).compareTo(format.parse(rhs));
					} catch (ParseException e) {
						// Not a label of this format: the string order stands.
					}
				}
			}
			return diff;
		}

	};

	@Override
	public boolean isEnabled(int position) {
		int sectionIndex = Arrays.binarySearch(getSectionHeaderIndices(),
				position);
		// Header rows can't be clicked; every trip row can.
		return sectionIndex < 0;
	}

}
