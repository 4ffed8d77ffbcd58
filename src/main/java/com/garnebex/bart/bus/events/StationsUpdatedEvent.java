package com.garnebex.bart.bus.events;

import com.garnebex.bart.model.StationsProvider;

/**
 * Fired when {@link com.garnebex.bart.model.StationsProvider} has completed updating the station list.
 */
public class StationsUpdatedEvent {

    /**
     * Subscribers read the updated stations from the provider that finished.
     */
    private StationsProvider mStationsProvider;

    public StationsUpdatedEvent(StationsProvider stationsProvider) {
        mStationsProvider = stationsProvider;
    }

    public StationsProvider getStationsProvider() {
        return mStationsProvider;
    }
}
