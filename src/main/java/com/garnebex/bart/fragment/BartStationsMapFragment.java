package com.garnebex.bart.fragment;

import com.garnebex.bart.model.StationsProvider;
import com.garnebex.bart.model.bart.BartStations;
import com.garnebex.bart.model.bart.node.BartStation;

/**
 * Displays a map of all BART stations.
 */
public class BartStationsMapFragment extends StationsMapFragment<BartStation> {

    /**
     * This returns the shared BartStations singleton rather than a new instance.
     */
    @Override
    public StationsProvider<BartStation> getStationsProvider() {
        return BartStations.getInstance();
    }
}
