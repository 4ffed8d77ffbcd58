/*
 * Supplies the BART station provider singleton to the shared station map. Both handlers only
 * delegate to the base class. They are re-declared with @Subscribe so that Otto, which does not
 * scan inherited methods, delivers station updates and location permission grants to this class.
 */
package com.garnebex.bart.fragment;

import com.garnebex.bart.bus.events.LocationPermissionGrantedEvent;
import com.garnebex.bart.bus.events.StationsUpdatedEvent;
import com.garnebex.bart.model.StationsProvider;
import com.garnebex.bart.model.bart.BartStations;
import com.garnebex.bart.model.bart.node.BartStation;
import com.squareup.otto.Subscribe;

/**
 * Displays a map of all BART stations.
 */
public class BartStationsMapFragment extends StationsMapFragment<BartStation> {

    @Override
    public StationsProvider<BartStation> getStationsProvider() {
        return BartStations.getInstance();
    }

    @Override
    @Subscribe
    public void onStationsUpdated(StationsUpdatedEvent event) {
        super.onStationsUpdated(event);
    }

    @Override
    @Subscribe
    public void onLocationPermissionGranted(LocationPermissionGrantedEvent event) {
        super.onLocationPermissionGranted(event);
    }
}
