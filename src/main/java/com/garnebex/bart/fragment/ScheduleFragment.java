package com.garnebex.bart.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garnebex.bart.R;
import com.garnebex.bart.adapter.EntityListAdapter;
import com.garnebex.bart.bus.BartBus;
import com.garnebex.bart.bus.events.MillbraeReferralEvent;
import com.garnebex.bart.bus.events.ScheduleRefreshEvent;
import com.garnebex.bart.bus.events.ScheduleUpdatedEvent;
import com.garnebex.bart.model.Scheduler;
import com.garnebex.bart.model.Station;
import com.garnebex.bart.model.StationsProvider;
import com.garnebex.bart.model.Trip;
import com.garnebex.bart.model.TripStore;
import com.garnebex.bart.util.CollectionUtils;
import com.garnebex.bart.util.TripUtils;
import com.garnebex.bart.util.WidgetUtils;
import com.garnebex.bart.view.FormView;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

/**
 * Used for setting up the view for a schedule view.
 */
public abstract class ScheduleFragment<
		S extends Scheduler,
		P extends StationsProvider<T>,
		T extends Station>
	extends SuperFragment
	implements
		AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	/**
	 * Footer add {@link View}.
	 */
	private View mLoadingView, mEmptyView;
	protected FormView mForm;
	protected ListView mListView;
	protected SwingBottomInAnimationAdapter mAnimatedAdapter;
	/**
	 * Whether or not the views have been added.
	 */
	private boolean mLoadingViewShown, mEmptyViewShown;
	/**
	 * Whether or not the Scheduler should be considered loading before the
	 * API call has returned.
	 */
	protected boolean mLoading;

	public ScheduleFragment() { }

	/**
	 * Loading if either the pre-request flag or the scheduler says so.
	 */
	public boolean isLoading() {
		return mLoading || getScheduler().isLoading();
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		// Needed for the refresh menu item to reach onOptionsItemSelected.
		setHasOptionsMenu(true);

		// Inflate and setup the ListView and adapter.
		View v = inflater.inflate(R.layout.activity_list, container, false);
		mListView = (ListView) v.findViewById(R.id.list);
		mListView.setOnItemClickListener(this);

		// \/ Add the Form to the List Header View \/

		mForm = new FormView(getActivity(), getStationsProvider(), getScheduler());
		mListView.addHeaderView(mForm, null, false);

		// \/ Setup the footer view \/

		// Grab the loading view.
		mLoadingView = inflater.inflate(R.layout.view_loading_footer, null);
		showLoadingView(true);

		// Grab the empty view.
		mEmptyView = WidgetUtils.getEmptyView(getActivity(), R.string.empty_schedule);
		// Footers are added before setAdapter, since older ListView versions accept header and
		// footer views only before an adapter is set.
		mListView.addFooterView(mEmptyView, null, false);
		mEmptyViewShown = true;

		// For animations, they should be applied to the completed list.
		mAnimatedAdapter = new SwingBottomInAnimationAdapter(getAdapter());
		// The animation adapter needs the list it animates.
		mAnimatedAdapter.setAbsListView(mListView);
		mListView.setAdapter(mAnimatedAdapter);

		// Listen to the bus, maestro. ;)
		BartBus.getInstance().register(this);

		// About to go into the loading state, kids.
		showEmptyView(false);
		// With no stations yet, the fragment reports itself as loading before the scheduler starts
		// its request, so onResume won't reset the form's time in the meantime.
		mLoading = getStationsProvider().getStations().isEmpty();

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the register call in onCreateView so this fragment stops receiving bus events.
		BartBus.getInstance().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			onRefreshClick();
			handled = true;
			break;
		}
		// Unhandled items go to the superclass.
		if (!handled)
			handled = super.onOptionsItemSelected(item);
		return handled;
	}

	public void onRefreshClick() {
		// Begin refreshing the schedule.
		getScheduler().refresh();
		// A refresh also fetches stations when none are loaded yet.
		if (CollectionUtils.isEmpty(getStationsProvider().getStations())) {
			updateStations();
		}
	}

	/**
	 * Subclasses of this must update the list of stations when this
	 * abstract method is called.
	 */
	protected abstract void updateStations();

	/**
	 * If the time the schedule is looking at has now passed.
	 */
	protected abstract boolean isStale();

	@Override
	public void onResume() {
		super.onResume();
		// \/ Load the stations if missing, or reset the time for the form if stale. \/
		if (CollectionUtils.isEmpty(getStationsProvider().getStations())) {
			updateStations();
		} else if (isStale() && !isLoading()) {
			mForm.resetDateTime();
		} else {
			getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// While the list is still being populated, don't allow this to fire
		// again.
		if (!getScheduler().isLoading() && getScheduler().hasMore()) {
			// See if we need to add to the list if we've gone far enough down.
			if (WidgetUtils.hasListHitBottom(mListView, firstVisibleItem, visibleItemCount, totalItemCount))
				getScheduler().more();
		}
	}

	// \/ Bus Event Handlers \/

	/**
	 * Whenever this fragment's scheduler refreshes. This ensures
	 * that it will clear out only when the desired scheduler receives
	 * new information to display.
	 */
	public void onRefresh(ScheduleRefreshEvent event) {
		// Several fragments may listen on the same bus, so only events from this fragment's own
		// scheduler, compared by identity, clear this list.
		if (event.getScheduler() == getScheduler()) {
			// The scheduler's own request now reports the loading.
			mLoading = false;
			// Clear the adapter.
			getAdapter().clear();
			// Resets the animation state so the next results animate in again.
			mAnimatedAdapter.reset();
			// Show that we are loading something.
			showEmptyView(false);
			showLoadingView(true);
		}
	}

	/**
	 * Update the view after the scheduler has been updated.
	 * @param event Event argument passed along the bus.
	 */
	public void onScheduleUpdated(ScheduleUpdatedEvent event) {
		// Identity check so that results from another fragment's scheduler are ignored.
		if (event.getScheduler() == getScheduler()) {
			// Add the contents of the trip list to the trip adapter.
			if (event.isSuccess()) {
				// On failure the current items are kept and only redrawn; on success they are
				// replaced as a whole.
				getAdapter().replaceAll(getScheduler().getResults());
			} else {
				getAdapter().notifyDataSetChanged();
				showConnectionToast();
			}

			// If the list is empty, show the empty view.
			showEmptyView(getAdapter().isEmpty());
			// Hide the loading view because we are done!
			showLoadingView(false);
		}
	}

	protected abstract EntityListAdapter getAdapter();

	protected abstract S getScheduler();

	protected abstract P getStationsProvider();

	/**
	 * Show this if there was no network connection.
	 */
	protected void showConnectionToast() {
		Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param show Whether or not empty view shown.
	 */
	protected void showEmptyView(boolean show) {
		if (show) {
			mEmptyView.setVisibility(View.VISIBLE);
			// The flag keeps the footer from being added twice and from being removed when it
			// isn't attached.
			if (!mEmptyViewShown) {
				mListView.addFooterView(mEmptyView, null, false);
				mEmptyViewShown = true;
			}
		} else {
			mEmptyView.setVisibility(View.GONE);
			if (mEmptyViewShown) {
				mListView.removeFooterView(mEmptyView);
				mEmptyViewShown = false;
			}
		}
	}

	/**
	 * @param show Whether or not loading view shown.
	 */
	protected void showLoadingView(boolean show) {
		if (show) {
			mLoadingView.setVisibility(View.VISIBLE);
			// The flag keeps the footer from being added twice and from being removed when it
			// isn't attached.
			if (!mLoadingViewShown) {
				mListView.addFooterView(mLoadingView, null, false);
				mLoadingViewShown = true;
			}
		} else {
			mLoadingView.setVisibility(View.GONE);
			if (mLoadingViewShown) {
				mListView.removeFooterView(mLoadingView);
				mLoadingViewShown = false;
			}
		}
	}

	/**
	 * Shows a dialog for a {@link Trip} from the list.
	 * Options are to:
	 * <ul>
	 * <li>Add the {@link Trip} to the user's saved trips.</li>
	 * <li>Generate a Directions query towards the origin station.
	 * <li>Generate a Directions query towards the destination station.
	 * </ul>
	 * 
	 * @param selectedTrip which {@link Trip} was selected.
	 */
	protected void showTripContextDialog(final Trip selectedTrip) {
		// Grab the source and destination stations.
		final Station origin = selectedTrip.getOriginStation();
		final Station destination = selectedTrip.getDestinationStation();
		// Create the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
				.setTitle(TripUtils.getDialogTitle(selectedTrip))
				// Add the options list.
				.setItems(
						new String[] {
								getString(
										R.string.add_to,
										getString(R.string.my_trips)),
								getString(
										R.string.directions_to,
										origin.getName()),
								getString(
										R.string.directions_to,
										destination.getName())
						},
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Indices follow the order of the items array: 0 saves the trip, 1
								// gives directions to the origin, and anything else to the
								// destination.
								if (which == 0) {
									TripStore.addTrip(selectedTrip);
									Toast.makeText(getActivity(), R.string.trip_saved, Toast.LENGTH_SHORT).show();
								} else if (which == 1) {
									TripUtils.getDirections(
											getActivity(), 
											origin);
								} else {
									TripUtils.getDirections(
											getActivity(),
											destination);
								}
							}
						}
				).setNegativeButton(
						android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}
				);
		dialog.show();
	}

	/**
	 * Selects Millbrae in the form and sets the form's date to the
	 * referred arrival time.
	 */
	public void onMillbraeReferral(MillbraeReferralEvent event) {
		T millbrae = null;
		// \/ Find the Millbrae station by name \/
		for (T station : getStationsProvider().getStations()) {
			if (station.getName().equalsIgnoreCase("Millbrae")) {
				millbrae = station;
				break;
			}
		}
		// Without a Millbrae station loaded there is nothing to select.
		if (millbrae == null) {
			return;
		}
		// \/ Check if 1. the user really wants to go to millbrae or not. \/
		if (millbrae.equals(getScheduler().getDestination())) {
			// Millbrae is already the destination, so swap the stations.
			mForm.reverseStations();
		} else {
			// Yes, they really want to go towards millbrae.
			mForm.selectOrigin(millbrae);
		}
		// Kick it out to the form.
		mForm.setSelectedDate(event.getArrival());
	}

	// \/ Behavior Implementations \/

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
		// The form header occupies the first list positions, so the header count is subtracted to
		// get the adapter index. With one header, list position 1 is adapter item 0.
		Trip selectedTrip = (Trip) getAdapter().getItem(position - mListView.getHeaderViewsCount());
		showTripContextDialog(selectedTrip);
	}
}
