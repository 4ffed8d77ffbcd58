/*
 * Supplies the Caltrain station provider singleton to the shared station map. The two handlers add
 * no logic of their own. They are re-declared with @Subscribe because Otto only registers handler
 * methods declared on the concrete class, so without them station updates and location permission
 * grants would not reach this fragment.
 */
package com.garnebex.bart.fragment;

import com.garnebex.bart.bus.events.LocationPermissionGrantedEvent;
import com.garnebex.bart.bus.events.StationsUpdatedEvent;
import com.garnebex.bart.model.StationsProvider;
import com.garnebex.bart.model.caltrain.CaltrainStations;
import com.garnebex.bart.model.caltrain.node.CaltrainStation;
import com.squareup.otto.Subscribe;

/**
 * Displays a map of all CALTRAIN stations.
 */
public class CaltrainStationsMapFragment extends StationsMapFragment<CaltrainStation> {
    @Override
    public StationsProvider<CaltrainStation> getStationsProvider() {
        return CaltrainStations.getInstance();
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
