/*
 * Source of stations of one type that can refresh its list and keeps the chosen origin and
 * destination.
 */
package com.garnebex.bart.model;

import java.util.List;

public interface StationsProvider<T extends Station> {

    public List<T>          getStations();
    public void             updateStations();

    public T                getSelectedOrigin();
    public void             setSelectedOrigin(T station);
    public T                getSelectedDestination();
    public void             setSelectedDestination(T station);
}
