/*
 * Lists the stored trips whose agency matches the one passed in the fragment arguments. The user
 * can remove a trip by swiping it away, or pick it to open a dialog that offers removal or
 * directions to either station. TripStore holds the trips: on every resume it is cleaned, then the
 * adapter is refilled from it, and each removal updates both the store and the adapter. While the
 * list is empty, a non-selectable footer shows the empty message. An options menu checkbox toggles
 * TripStore's auto-enable notifications setting.
 */
package com.garnebex.bart.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnebex.bart.R;
import com.garnebex.bart.adapter.MyTripsAdapter;
import com.garnebex.bart.bus.BartBus;
import com.garnebex.bart.model.Agency;
import com.garnebex.bart.model.Trip;
import com.garnebex.bart.model.TripStore;
import com.garnebex.bart.util.TripUtils;
import com.garnebex.bart.util.WidgetUtils;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.DismissableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissListViewTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list of the user's trips for a particular agency.
 */
public class MyTripsFragment extends SuperFragment implements AdapterView.OnItemClickListener,
		OnDismissCallback {

	/**
	 * Argument key for a Serializable Agency. onCreateView reads it without a null check, so the
	 * arguments must contain it.
	 */
	public static final String ARG_AGENCY = "trips.args.agency";

	private Agency mAgency;
	private ListView mListView;
	private View mEmptyView;
	private MyTripsAdapter mAdapter;
	private boolean mEmptyViewShown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never invoked.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_my_trips, menu);
		// The checkbox is set from the stored setting each time the menu is built.
		menu.findItem(R.id.menu_auto_notifications).setChecked(TripStore.shouldAutoEnableNotifications());
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_auto_notifications) {
			toggleAutoNotifications(item);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_list, container, false);

		// Read before the empty view is built, because that view's text uses the agency's display
		// name.
		mAgency = (Agency)getArguments().getSerializable(ARG_AGENCY);

		mListView = (ListView)view.findViewById(R.id.list);
		mListView.setOnItemClickListener(this);

		mEmptyView = WidgetUtils.getEmptyView(getActivity(), getString(R.string.empty_trips, mAgency.getDisplayName()));
		// The footer is added before setAdapter, because older ListView versions reject footers
		// added after an adapter is set.
		showEmptyView(true);

		mAdapter = new MyTripsAdapter(getActivity());
		SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(mAdapter, this) {
			@Override
			protected SwipeDismissListViewTouchListener createListViewTouchListener(AbsListView listView) {
				SwipeDismissListViewTouchListener listener = super.createListViewTouchListener(listView);
				// Swipes are allowed only on positions the inner adapter says can be dismissed.
				listener.setDismissableManager(new DismissableManager() {
					@Override
					public boolean isDismissable(long id, int position) {
						return mAdapter.canDismissItem(position);
					}
				});
				return listener;
			}
		};
		// The wrapper needs the list so that it can attach the touch listener created above.
		swipeAdapter.setAbsListView(mListView);
		mListView.setAdapter(swipeAdapter);

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();

		BartBus.getInstance().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Cleaning happens before getTrips, so the adapter receives the trips left after cleaning.
		TripStore.cleanTrips();

		mAdapter.replaceAll(getTrips());

		showEmptyView(mAdapter.isEmpty());
	}

	/**
	 * Shows or hides the empty view listview footer.
	 */
	private void showEmptyView(boolean show) {
		// mEmptyViewShown keeps the footer from being added twice or removed when absent;
		// visibility is toggled as well.
		if(show) {
			mEmptyView.setVisibility(View.VISIBLE);

			if(!mEmptyViewShown) {
				// The null data and false flag make the footer non-selectable, so clicking it
				// never reaches onItemClick.
				mListView.addFooterView(mEmptyView, null, false);
				mEmptyViewShown = true;
			}
		} else {
			mEmptyView.setVisibility(View.GONE);

			if(mEmptyViewShown) {
				mListView.removeFooterView(mEmptyView);
				mEmptyViewShown = false;
			}
		}
	}
	
	private void toggleAutoNotifications(MenuItem item) {
        // After flipping, the setting is read back so the checkmark matches what the store now
        // holds.
        TripStore.setShouldAutoEnableNotifications(!TripStore.shouldAutoEnableNotifications());
        item.setChecked(TripStore.shouldAutoEnableNotifications());
    }
	
	/**
	 * Filters the master list of trips for all trips that match this fragment's {@link Agency}.
	 */
	private List<Trip> getTrips() {
		List<Trip> trips = new ArrayList<Trip>();

		for(Trip trip : TripStore.getTrips()) {
			// Agencies are compared by reference, not with equals.
			if(trip.getAgency() == mAgency)
				trips.add(trip);
		}

		return trips;
	}

	private void removeTrip(Trip trip) {
		// Both the store and the adapter are updated, so the list stays in step with the stored
		// trips until the next resume refill.
		TripStore.removeTrip(trip);
		mAdapter.remove(trip);

		showEmptyView(mAdapter.isEmpty());
	}

	@Override
	public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
		// Positions come highest first, so each removal leaves the lower ones in place.
		for (int position : reverseSortedPositions) {
			removeTrip(mAdapter.getItem(position));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		final Trip trip = mAdapter.getItem(position);

		// The order of these items fixes the indices used in onClick: 0 removes, 1 gives
		// directions to the origin, 2 gives directions to the destination.
		String[] items = {
			getString(R.string.remove, getString(R.string.my_trips)),
			getString(R.string.directions_to, trip.getOriginStation().getName()),
			getString(R.string.directions_to, trip.getDestinationStation().getName())
		};

		new AlertDialog.Builder(getActivity())
			.setTitle(TripUtils.getDialogTitle(trip))
			.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == 0) {
						removeTrip(trip);
					} else if(which == 1) {
						TripUtils.getDirections(getActivity(), trip.getOriginStation());
					} else {
						TripUtils.getDirections(getActivity(), trip.getDestinationStation());
					}
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Closes the dialog without acting on the trip.
					dialog.cancel();
				}
			})
			.show();
	}
}
