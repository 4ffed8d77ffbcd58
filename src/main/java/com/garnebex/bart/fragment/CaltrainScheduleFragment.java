/*
 * Adapts the shared schedule fragment to Caltrain. The scheduler and adapter are created lazily;
 * unlike the BART version, the adapter is not given the scheduler. Loading stations starts an
 * update only when the GTFS data is not loaded yet; otherwise it just refreshes the form's
 * spinners. Results count as stale unless one of the first four segments departs in the future.
 * The bus handlers only delegate, and are re-declared so Otto finds them on this class.
 */
package com.garnebex.bart.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.bart.adapter.CaltrainScheduleAdapter;
import com.garnebex.bart.adapter.EntityListAdapter;
import com.garnebex.bart.bus.events.MillbraeCaltrainReferralEvent;
import com.garnebex.bart.bus.events.ScheduleRefreshEvent;
import com.garnebex.bart.bus.events.ScheduleUpdatedEvent;
import com.garnebex.bart.model.caltrain.CaltrainGtfsProvider;
import com.garnebex.bart.model.caltrain.CaltrainScheduler;
import com.garnebex.bart.model.caltrain.CaltrainStations;
import com.garnebex.bart.model.caltrain.node.CaltrainSegment;
import com.garnebex.bart.model.caltrain.node.CaltrainStation;
import com.garnebex.bart.util.CollectionUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Implementation of {@link ScheduleFragment} for Caltrain.
 */
public class CaltrainScheduleFragment extends ScheduleFragment<CaltrainScheduler, CaltrainStations, CaltrainStation> {

    /**
     * With ten segments only indices 0 to 3 are checked; with three segments, all three are
     * checked.
     */
    private static final int PAGE_SIZE = 4; //Number of segments to check for a future departure

    private CaltrainScheduleAdapter mAdapter;
    private CaltrainScheduler mScheduler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Set after the super call, which is what provides mListView.
        mListView.setOnScrollListener(this);
        return view;
    }

    @Override
    protected void updateStations() {
        // When the GTFS data is missing, the loading view is shown before the update starts. When
        // it is already loaded, the spinners are refreshed from the existing stations instead.
        if(!CaltrainGtfsProvider.isLoaded()) {
            showLoadingView(true);
            getStationsProvider().updateStations();
        } else {
            mForm.refreshSpinners(); //todo clean up this getting stations statewise ugliness
        }
    }

    @Override
    protected boolean isStale() {
        List<CaltrainSegment> segments = getScheduler().getResults();
        int segmentCount = (CollectionUtils.isEmpty(segments) ? 0 : segments.size());

        // An empty or null result list skips the loop and counts as stale.
        for(int i = 0; i < Math.min(PAGE_SIZE, segmentCount); i++) {
            CaltrainSegment segment = segments.get(i);

            // Compares the departure time of the segment's origin, in milliseconds, against the
            // current time; any future departure means the results are still fresh.
            if(segment.getOrigin().getTime().getTime() > System.currentTimeMillis())
                return false;
        }

        return true;
    }

    @Override
    protected CaltrainScheduler getScheduler() {
        if(mScheduler == null) {
            // Created once, from the origin and destination selected on the first call.
            mScheduler = new CaltrainScheduler(getStationsProvider().getSelectedOrigin(),
                                              getStationsProvider().getSelectedDestination());
        }

        return mScheduler;
    }

    @Override
    protected CaltrainStations getStationsProvider() {
        return CaltrainStations.getInstance();
    }

    @Override
    protected EntityListAdapter getAdapter() {
        if(mAdapter == null)
            mAdapter = new CaltrainScheduleAdapter(getActivity());

        return mAdapter;
    }

    @Override
    @Subscribe
    public void onScheduleUpdated(ScheduleUpdatedEvent event) {
        super.onScheduleUpdated(event);
    }

    @Override
    @Subscribe
    public void onRefresh(ScheduleRefreshEvent event) {
        super.onRefresh(event);
    }

    /** fired when referral to Millbrae is received. @see ScheduleFragment#onMillbraeReferral() */
    @Subscribe
    public void onMillbraeReferral(MillbraeCaltrainReferralEvent event) {
        super.onMillbraeReferral(event);
    }
}
