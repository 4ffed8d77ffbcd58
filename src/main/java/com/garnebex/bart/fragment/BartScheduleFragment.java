/*
 * Adapts the shared schedule fragment to BART. It lazily builds one BartScheduler from the
 * selected origin and destination, and one BartScheduleAdapter around that scheduler. Bus events
 * decide whether the adapter shows live departures: a refresh of this scheduler hides them, a
 * schedule update shows them only on success, and any departures update shows them and redraws the
 * list. Alerts are refreshed on resume and on the refresh click, and the alert button is visible
 * only while alerts exist. Results count as stale unless one of the first two trips still departs
 * in the future.
 */
package com.garnebex.bart.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.bart.adapter.BartScheduleAdapter;
import com.garnebex.bart.adapter.EntityListAdapter;
import com.garnebex.bart.bus.events.AlertsUpdatedEvent;
import com.garnebex.bart.bus.events.DeparturesUpdatedEvent;
import com.garnebex.bart.bus.events.MillbraeBartReferralEvent;
import com.garnebex.bart.bus.events.ScheduleRefreshEvent;
import com.garnebex.bart.bus.events.ScheduleUpdatedEvent;
import com.garnebex.bart.model.bart.Alerts;
import com.garnebex.bart.model.bart.BartScheduler;
import com.garnebex.bart.model.bart.BartStations;
import com.garnebex.bart.model.bart.node.BartStation;
import com.garnebex.bart.model.bart.node.BartTrip;
import com.garnebex.bart.util.CollectionUtils;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.List;

/**
 * Implementation of {@link ScheduleFragment} for BART.
 */
public class BartScheduleFragment extends ScheduleFragment<BartScheduler, BartStations, BartStation> {

    /**
     * Only the first two results are checked. With five trips, only trips 0 and 1 can keep the
     * schedule fresh.
     */
    private static final int PAGE_SIZE = 2; //Number of trips to check for a future departure

    private BartScheduleAdapter mAdapter;
    private BartScheduler mScheduler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The fragment itself is the scroll listener; the list view comes from the base class's
        // onCreateView, so it is set only after the super call.
        mListView.setOnScrollListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Departures are requested only when no load is running and stations are already known.
        if(!isLoading() && !CollectionUtils.isEmpty(getStationsProvider().getStations()))
            getScheduler().refreshDepartures();

        // The button is set from the cached alerts first; onAlertsUpdated sets it again once the
        // refresh below delivers new alerts.
        mForm.setAlertButtonVisible(!CollectionUtils.isEmpty(Alerts.getAlerts()));

        Alerts.refresh();
    }

    @Override
    public void onRefreshClick() {
        super.onRefreshClick();
        Alerts.refresh();
    }

    @Override
    @Subscribe
    public void onRefresh(ScheduleRefreshEvent event) {
        super.onRefresh(event);

        // Every scheduler posts on the same bus, so the reference check keeps other schedulers'
        // refreshes from hiding this list's departures.
        if(event.getScheduler() == getScheduler()) {
            getScheduleAdapter().setShowDepartures(false);
        }
    }

    @Override
    @Subscribe
    public void onScheduleUpdated(ScheduleUpdatedEvent event) {
        super.onScheduleUpdated(event);

        if(event.getScheduler() == getScheduler()) {
            if(event.isSuccess()) {
                getScheduleAdapter().setShowDepartures(true);
            } else {
                // A failed update hides departures, just as a refresh does.
                getScheduleAdapter().setShowDepartures(false);
            }
        }
    }

    @Subscribe
    public void onDeparturesUpdated(DeparturesUpdatedEvent event) {
        // Unlike the handlers above, this one has no scheduler check, so any departures update
        // turns departures on and redraws the list.
        getScheduleAdapter().setShowDepartures(true);
        getAdapter().notifyDataSetChanged();
    }

    private BartScheduleAdapter getScheduleAdapter() {
        // The cast holds because getAdapter only ever creates a BartScheduleAdapter.
        return (BartScheduleAdapter)getAdapter();
    }

    @Override
    protected void updateStations() {
        getStationsProvider().updateStations(new BartStations.OnBartStationsUpdatedListener() {
            @Override
            public void onBartStationsUpdated(BartStations stationsProvider, boolean success) {
                // Both outcomes clear the loading flag. Success also rebuilds the options menu;
                // failure also shows a connection toast and hides the loading view.
                if(success) {
                    getActivity().invalidateOptionsMenu();
                    mLoading = false;
                } else {
                    mLoading = false;
                    showConnectionToast();
                    showLoadingView(false);
                }
            }
        });
    }

    @Subscribe
    public void onAlertsUpdated(AlertsUpdatedEvent event) {
        mForm.setAlertButtonVisible(!CollectionUtils.isEmpty(Alerts.getAlerts()));
    }

    @Override
    protected boolean isStale() {
        // Example: trips at 8:00 and 8:10 with the time now 8:05. The 8:10 trip is in the future,
        // so the result is false. Null or empty results skip the loop and count as stale.
        List<BartTrip> trips = getScheduler().getResults();

        int tripCount = (CollectionUtils.isEmpty(trips) ? 0 : trips.size());

        for(int i = 0; i < Math.min(PAGE_SIZE, tripCount); i++) {
            BartTrip trip = trips.get(i);

            Date originTime = trip.getOriginDate();
            if(originTime.getTime() > System.currentTimeMillis())
                return false;
        }

        return true;
    }

    @Override
    protected BartScheduler getScheduler() {
        // Built on the first call with whatever origin and destination are selected then; later
        // calls return the same instance.
        if(mScheduler == null) {
            mScheduler = new BartScheduler(getStationsProvider().getSelectedOrigin(),
                                           getStationsProvider().getSelectedDestination());
        }

        return mScheduler;
    }

    @Override
    protected BartStations getStationsProvider() {
        return BartStations.getInstance();
    }

    @Override
    protected EntityListAdapter getAdapter() {
        if(mAdapter == null)
            mAdapter = new BartScheduleAdapter(getActivity(), getScheduler());

        return mAdapter;
    }

    /** fired when referral to Millbrae is received. @see ScheduleFragment#onMillbraeReferral() */
    @Subscribe
    public void onMillbraeReferral(MillbraeBartReferralEvent event) {
        // A separate handler typed to the BART referral, so the bus delivers it here; the base
        // class does the handling.
        super.onMillbraeReferral(event);
    }
}
