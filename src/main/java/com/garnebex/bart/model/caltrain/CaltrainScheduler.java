/*
 * Supplies Caltrain departures for one origin and destination pair through the shared Scheduler
 * base. refresh cancels any running fetch, clears results, posts a refresh event and computes
 * segments from the loaded GTFS data on a background task. Results are stored on the main thread,
 * where listeners are told of an update only once the schedule has finished loading. The full day
 * comes back in one query, so there is never more to page in.
 */
package com.garnebex.bart.model.caltrain;

import com.garnebex.bart.bus.BartBus;
import com.garnebex.bart.bus.events.ScheduleRefreshEvent;
import com.garnebex.bart.model.Scheduler;
import com.garnebex.bart.model.caltrain.node.CaltrainSegment;
import com.garnebex.bart.model.caltrain.node.CaltrainStation;
import com.garnebex.bart.util.AsyncUtils;
import com.garnebex.bart.util.CaltrainUtils;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Future;

public class CaltrainScheduler extends Scheduler<CaltrainStation, CaltrainSegment>
{
    /**
     * True from the start of refresh until its results arrive on the main thread.
     */
    private boolean mLoading;
    private Future<?> mFetchOperation;

    public CaltrainScheduler(CaltrainStation origin, CaltrainStation destination)
    {
        super(origin, destination);
    }

    @Override
    public TimeZone getTimeZone()
    {
        return CaltrainUtils.getCaltrainTimezone();
    }

    @Override
    public boolean hasMore()
    {
        // getSegments already returns every matching trip, so paging is not supported and more
        // does nothing.
        return false;
    }

    @Override
    public void refresh()
    {
        // Stopping the previous fetch first keeps stale results from an older query from landing
        // after the new one.
        cancel();
        clearResults();

        mLoading = true;

        BartBus.getInstance().post(new ScheduleRefreshEvent(this));

        mFetchOperation = AsyncUtils.submit(new AsyncUtils.AsyncOperation<List<CaltrainSegment>>() {
            @Override
            public List<CaltrainSegment> runInBackground()
            {
                return CaltrainGtfsProvider.getSegments(getOrigin(), getDestination(),
                    getOriginDate());
            }

            @Override
            public void runOnMainThread(List<CaltrainSegment> result)
            {
                mLoading = false;
                putResults(result);
                // Results computed before loadSchedule finished may be incomplete, so listeners
                // are notified only once isLoaded is true.
                if(CaltrainGtfsProvider.isLoaded())
                {
                    // have to wait for model classes to load before updating
                    onScheduleUpdated(true);
                }
            }
        });
    }

    @Override
    public void more()
    {

    }

    @Override
    public boolean isLoading()
    {
        return mLoading;
    }

    private void cancel()
    {
        if(mFetchOperation != null)
        {
            mFetchOperation.cancel(true);
            mFetchOperation = null;
        }
    }
}
