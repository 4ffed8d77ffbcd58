/*
 * BART scheduler: more() issues a BartScheduleRequest starting from the latest known departure,
 * and this object is both its success and error listener. Responses are merged into the results
 * and departures and reported through onScheduleUpdated. refresh() resets the results and paging,
 * then pages from the origin date. A separate DeparturesRequest fetches live departures for the
 * origin alone. At most one request of each kind is kept, and a non-null mRunningRequest means
 * loading.
 */
package com.garnebex.bart.model.bart;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garnebex.bart.bus.BartBus;
import com.garnebex.bart.bus.events.DeparturesUpdatedEvent;
import com.garnebex.bart.bus.events.ScheduleRefreshEvent;
import com.garnebex.bart.http.BartScheduleRequest;
import com.garnebex.bart.http.BartScheduleResponse;
import com.garnebex.bart.http.DeparturesRequest;
import com.garnebex.bart.http.RequestUtils;
import com.garnebex.bart.model.Scheduler;
import com.garnebex.bart.model.bart.node.BartStation;
import com.garnebex.bart.model.bart.node.BartTrip;
import com.garnebex.bart.model.bart.node.Departure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class BartScheduler extends Scheduler<BartStation, BartTrip> implements Response.Listener<BartScheduleResponse>, Response.ErrorListener {

    /**
     * Set by refresh and cleared once a page adds no new trips.
     */
    public boolean mHasMore;
    private BartScheduleRequest mRunningRequest;
    private DeparturesRequest mDeparturesRequest;
    private List<Departure> mDepartures;

    public BartScheduler(BartStation origin, BartStation destination) {
        super(origin, destination);
    }

    public Date getNextDepartDate() {
        // Paging cursor: the origin time of the last appended result, or the search date when
        // there are none, so each page starts where the last one ended.
        return getResults().isEmpty() ? getOriginDate() : getResults().get(getResults().size() - 1).getOriginDate();
    }

    @Override
    public boolean hasMore() {
        return mHasMore;
    }

    @Override
    public boolean isLoading() {
        return mRunningRequest != null;
    }

    public List<Departure> getDepartures() {
        return mDepartures;
    }

    public void setDepartures(List<Departure> departures) {
        // Copies before sorting by Departure's natural order, so the caller's list is not
        // reordered; a null list throws here.
        mDepartures = new ArrayList<>(departures);
        Collections.sort(mDepartures);
    }

    @Override
    public TimeZone getTimeZone() {
        // Fixed zone, independent of the device setting.
        return TimeZone.getTimeZone("America/Los_Angeles");
    }

    @Override
    public void more() {
        // Cancels any pending request first, so an older page cannot arrive after a newer one; a
        // pending departures request is cancelled too.
        cancel();
        mRunningRequest = new BartScheduleRequest(getOrigin(), getDestination(), getNextDepartDate(), this, this);
        RequestUtils.executeRequest(mRunningRequest);
    }

    private void cancel() {
        if (mRunningRequest != null) {
            mRunningRequest.cancel();
            // Detaches this scheduler as listener as well as cancelling.
            mRunningRequest.setListener(null);
            mRunningRequest = null;
        }

        if (mDeparturesRequest != null) {
            mDeparturesRequest.cancel();
            mDeparturesRequest = null;
        }
    }

    public void refreshDepartures() {
        if (getOrigin() != null) {
            if (mDeparturesRequest != null) {
                mDeparturesRequest.cancel();
                mDeparturesRequest = null;
            }

            // A failure posts a failed schedule update, unless a schedule request still in flight
            // will report for itself.
            mDeparturesRequest = new DeparturesRequest(getOrigin(), new Response.Listener<List<Departure>>() {
                @Override
                public void onResponse(List<Departure> departures) {
                    mDeparturesRequest = null;
                    setDepartures(departures);
                    BartBus.getInstance().post(new DeparturesUpdatedEvent());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mDeparturesRequest = null;
                    if (!isLoading()) {
                        onScheduleUpdated(false);
                    }
                }
            }) ;

            RequestUtils.executeRequest(mDeparturesRequest);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        mRunningRequest = null;
        onScheduleUpdated(false);
    }

    @Override
    public void onResponse(BartScheduleResponse scheduleResponse) {
        mRunningRequest = null;
        // The count taken before the merge detects a page that added nothing. E.g. 4 results
        // before and 4 after means all returned trips were duplicates, so paging stops.
        int preCount = getResults().size();

        putResults(scheduleResponse.getTrips());
        // Departures from the schedule response replace any list fetched by refreshDepartures.
        setDepartures(scheduleResponse.getDepartures());

        if (preCount == getResults().size()) {
            mHasMore = false;
        }

        onScheduleUpdated(true);
    }

    @Override
    public void refresh() {
        // Both stations are required; without them refresh does nothing and posts no event.
        if (getOrigin() == null || getDestination() == null) {
            return;
        }

        mHasMore = true;

        cancel();
        clearResults();
        // Subscribers learn of the reset before the first page is requested.
        BartBus.getInstance().post(new ScheduleRefreshEvent(this));

        more();
    }
}
