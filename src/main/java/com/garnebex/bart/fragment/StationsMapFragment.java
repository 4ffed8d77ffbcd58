/*
 * Lets the user choose an origin and a destination station of type T on a Google map, with
 * stations coming from the StationsProvider a subclass supplies. onViewCreated requests the map
 * asynchronously and asks the provider to load stations if it has none. After the map is ready and
 * stations exist, a camera change or StationsUpdatedEvent places one marker per station, frames
 * the chosen pair and then asks for location permission. Tapping a field or typing in a
 * StationSearchLayout enters origin or destination mode; an info-window tap, search pick or
 * station dialog then commits the choice. Choices stay local until the Go item writes them to the
 * provider and finishes the activity.
 */
package com.garnebex.bart.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnebex.bart.R;
import com.garnebex.bart.activity.SuperMapActivity;
import com.garnebex.bart.bus.BartBus;
import com.garnebex.bart.bus.events.LocationPermissionGrantedEvent;
import com.garnebex.bart.bus.events.StationSearchCancelEvent;
import com.garnebex.bart.bus.events.StationsUpdatedEvent;
import com.garnebex.bart.model.Station;
import com.garnebex.bart.model.StationsProvider;
import com.garnebex.bart.util.CollectionUtils;
import com.garnebex.bart.util.ExperienceUtils;
import com.garnebex.bart.util.PreferenceUtils;
import com.garnebex.bart.widget.StationSearchLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public abstract class StationsMapFragment<T extends Station>
        extends SuperFragment
        implements GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener,
        StationSearchLayout.StationSearchListener, OnMapReadyCallback {

    private static final String MAP_PREFS = "MAP";
    /**
     * Holds true when the user has turned the my-location layer off; isCurrentLocationDisabled
     * reads it and setCurrentLocationDisabled writes it.
     */
    private static final String CURRENT_LOCATION_KEY = "com.garnebex.bart.map.gps";
    /**
     * Becomes true once the go hint toast has been shown, so checkHint shows it only once per
     * preference store.
     */
    private static final String GO_HINT_KEY = "com.garnebex.bart.map.gohint";

    @BindView(R.id.origin_text_container) StationSearchLayout mOriginContainer;
    @BindView(R.id.destination_text_container) StationSearchLayout mDestinationContainer;
    @BindView(R.id.reverse_button) ImageButton mReverseButton;
    @BindView(R.id.origin_text) CheckedTextView mOriginText;
    @BindView(R.id.destination_text) CheckedTextView mDestinationText;

    /**
     * Marker to station, filled by zoomToSelectedStations and read by onInfoWindowClick to find
     * the tapped station.
     */
    private HashMap<Marker, T> mStations;
    private boolean mSelectingDestination;
    private boolean mSelectingOrigin;
    private T mSelectedOrigin;
    private T mSelectedDestination;
    /**
     * True from setupMap until the first zoomToSelectedStations, which clears it; onCameraChange
     * and onStationsUpdated check it so markers are added only once.
     */
    private boolean mConfiguringMap;
    /**
     * Station to marker, created in onMapReady; null before that, which refreshMarker,
     * deselectMarker and setMarkerSubtitles test for. Lookups rely on Station equality and
     * hashing.
     */
    private HashMap<T, Marker> mMarkers;
    private SupportMapFragment mMapFragment;
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stations_map, container, false);

        // Views are bound before registering so any bus event reaching onStationsUpdated finds the
        // text fields set.
        ButterKnife.bind(this, rootView);
        BartBus.getInstance().register(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);

        // mMap outlives a recreated view within the same fragment instance, so a new view does not
        // ask for the map again.
        if (!isMapConfigured()) {
            setupMap();
        }

        refreshStationFields();
        addListeners();

        // Loads only when the provider holds no stations; onStationsUpdated reacts when a
        // StationsUpdatedEvent arrives.
        if (!areStationsLoaded()) {
            getStationsProvider().updateStations();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BartBus.getInstance().unregister(this);
    }

    private void addListeners() {

        mOriginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until stations exist. Tapping the field that is already in
                // selection mode ends it; otherwise it starts with search false, which checks the
                // field and shows the select prompt.
                if (areStationsLoaded()) {
                    if (isSelectingOrigin()) {
                        onFinishOriginSelection(true);
                    } else {
                        startOriginSelection(false);
                    }
                }
            }
        });

        mDestinationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areStationsLoaded()) {
                    if (isSelectingDestination()) {
                        onFinishDestinationSelection(true);
                    } else {
                        startDestinationSelection(false);
                    }
                }
            }
        });

        mReverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reverseStations();
            }
        });

        // Both layouts search the same provider and report back through onStationSearchBegan and
        // onStationSelected.
        mOriginContainer.setStationsProvider(getStationsProvider());
        mDestinationContainer.setStationsProvider(getStationsProvider());
        mOriginContainer.setListener(this);
        mDestinationContainer.setListener(this);
    }

    private void checkHint() {
        if (!PreferenceUtils.getBoolean(MAP_PREFS, GO_HINT_KEY)) {
            Toast.makeText(getActivity(), R.string.go_hint, Toast.LENGTH_LONG).show();
            PreferenceUtils.setBoolean(MAP_PREFS, GO_HINT_KEY, true);
        }
    }

    private void closeSearchText() {
        BartBus.getInstance().post(new StationSearchCancelEvent());
    }

    /**
     * Always sets the plain pin, unlike refreshMarker, so the choice being replaced no longer
     * shows a start or end pin while selection is open.
     */
    private void deselectMarker(Station station) {
        if (mMarkers != null && mMarkers.containsKey(station)) {
            Marker marker = mMarkers.get(station);
            marker.setIcon(BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_map_pin));
        }
    }

    private MarkerOptions getMarkerOptions(Station station) {
        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.icon(BitmapDescriptorFactory
                .fromResource(getPinResource(station)))
                .position(new LatLng(station.getLatitude(), station.getLongitude()))
                .title(station.getName());

        return markerOptions;
    }

    private int getPinResource(Station station) {
        // Origin is tested first, so a station that is both origin and destination shows the start
        // pin.
        if (station.equals(mSelectedOrigin)) {
            return R.drawable.ic_map_pin_start;
        } else if (station.equals(mSelectedDestination)) {
            return R.drawable.ic_map_pin_end;
        } else {
            return R.drawable.ic_map_pin;
        }
    }

    public boolean isConfiguringMap() {
        return mConfiguringMap;
    }

    private boolean isCurrentLocationDisabled() {
        return PreferenceUtils.getBoolean(MAP_PREFS, CURRENT_LOCATION_KEY);
    }

    private boolean isMapConfigured() {
        return mMap != null;
    }

    public boolean isSelectingDestination() {
        return mSelectingDestination;
    }

    public boolean isSelectingOrigin() {
        return mSelectingOrigin;
    }

    @Override
    public void onCameraChange(CameraPosition position) {

        // Camera changes fire on every move, including the framing animation below, but that runs
        // after mConfiguringMap is cleared, so only the first one adds markers.
        if (isConfiguringMap() && areStationsLoaded()) {
            zoomToSelectedStations();
        }
    }

    private boolean areStationsLoaded() {
        return !CollectionUtils.isEmpty(getStationsProvider().getStations());
    }

    /**
     * Needs onMapReady to have run (mMap and mMarkers set) and the provider to have a selected
     * origin and destination, since both are dereferenced after refreshStationFields.
     */
    private void zoomToSelectedStations() {

        if (mStations == null) {
            mStations = new HashMap<>();
        }

        for (T station : getStationsProvider().getStations()) {

            MarkerOptions markerOptions = getMarkerOptions(station);

            Marker marker = mMap.addMarker(markerOptions);
            mStations.put(marker, station);
            mMarkers.put(station, marker);
        }

        refreshStationFields();

        LatLng origin = new LatLng(mSelectedOrigin.getLatitude(), mSelectedOrigin.getLongitude());
        LatLng destination = new LatLng(mSelectedDestination.getLatitude(), mSelectedDestination.getLongitude());

        // The box starts as the origin point and grows to hold the destination; origin (37.80,
        // -122.27) and destination (37.70, -122.45) give southwest (37.70, -122.45) and northeast
        // (37.80, -122.27).
        LatLngBounds bounds = new LatLngBounds(origin, origin);
        bounds = bounds.including(destination);

        int padding = getResources().getDimensionPixelSize(R.dimen.lat_lng_padding);
        // Pans over 300 ms, keeping the padding in pixels between the two stations and the map
        // edge.
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding), 300, null);

        mConfiguringMap = false;
        // The activity's permission callback receives SuperMapActivity.REQUEST_LOCATION. A grant
        // comes back here as LocationPermissionGrantedEvent.
        requestLocationPermission();
    }


    public SuperMapActivity getMapActivity() {
        return (SuperMapActivity) getActivity();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.activity_map, menu);

        MenuItem currentLocationItem = menu.findItem(R.id.menu_current_location);
        // The title names the action a tap would take: enable when the layer is currently off,
        // disable otherwise.
        currentLocationItem.setTitle((isCurrentLocationDisabled() ?
                R.string.enable_current_location : R.string.disable_current_location));

        super.onCreateOptionsMenu(menu, inflater);
    }

    public abstract StationsProvider<T> getStationsProvider();

    /**
     * Leaves destination mode, unchecks the field, shows the chosen name, repaints its pin and
     * clears every snippet. mSelectedDestination must be non-null. closeSearch is false when the
     * switch came from a search that is just starting.
     */
    public void onFinishDestinationSelection(boolean closeSearch) {
        if (closeSearch) {
            closeSearchText();
        }

        mSelectingDestination = false;
        mDestinationText.setChecked(false);
        mDestinationText.setText(mSelectedDestination.getName());

        refreshMarker(mSelectedDestination);
        setMarkerSubtitles(0);
    }

    public void onFinishOriginSelection(boolean closeSearch) {
        if (closeSearch) {
            closeSearchText();
        }

        mSelectingOrigin = false;
        mOriginText.setChecked(false);
        mOriginText.setText(mSelectedOrigin.getName());

        refreshMarker(mSelectedOrigin);
        setMarkerSubtitles(0);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only one mode is set at a time because each start method first finishes the other mode;
        // with neither set the station dialog opens.
        T station = mStations.get(marker);
        if (isSelectingOrigin()) selectOrigin(station);
        else if (isSelectingDestination()) selectDestination(station);
        else showStationContextDialog(station);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_go) {
            submit();
        } else if (item.getItemId() == R.id.menu_current_location) {
            toggleCurrentLocation(item);
        }

        // Both handled items still return whatever the superclass reports.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStationSearchBegan(StationSearchLayout view) {
        // Any layout other than the origin container is treated as the destination one.
        if (view == mOriginContainer) startOriginSelection(true);
        else startDestinationSelection(true);
    }

    @Override
    public void onStationSelected(StationSearchLayout view, Station station) {
        // The cast holds because both layouts get their stations from this fragment's provider,
        // set in addListeners.
        if (view == mOriginContainer) selectOrigin((T) station);
        else selectDestination((T) station);
    }

    @Subscribe
    public void onStationsUpdated(StationsUpdatedEvent event) {
        // Fields are refreshed first because zoomToSelectedStations reads the selected origin and
        // destination. A map that isn't ready or laid out yet frames them on its camera change.
        refreshStationFields();
        if (isConfiguringMap() && isMapConfigured() && mMapFragment.getView().isLaidOut()) {
            zoomToSelectedStations();
        }
    }

    @Subscribe
    public void onLocationPermissionGranted(LocationPermissionGrantedEvent event) {
        System.out.println("Fragment Permission granted");
        // A grant turns the layer on and stores false, whatever the user chose before.
        setCurrentLocationDisabled(false);
    }

    /**
     * Picks the pin from the current selection. A null or unknown station is a no-op, since no
     * null key is ever stored.
     */
    private void refreshMarker(Station station) {
        if (mMarkers != null && mMarkers.containsKey(station)) {
            Marker marker = mMarkers.get(station);
            marker.setIcon(BitmapDescriptorFactory
                    .fromResource(getPinResource(station)));
        }
    }

    /**
     * Replaces the local choices with the provider's, so an unsubmitted pick is lost each time
     * this runs. A null choice leaves that field's text as it was.
     */
    private void refreshStationFields() {
        mSelectedOrigin = getStationsProvider().getSelectedOrigin();
        mSelectedDestination = getStationsProvider().getSelectedDestination();

        if (mSelectedOrigin != null) {
            mOriginText.setText(mSelectedOrigin.getName());
        }

        if (mSelectedDestination != null) {
            mDestinationText.setText(mSelectedDestination.getName());
        }
    }

    /**
     * Swaps the two choices, then finishing both modes rewrites both labels, repaints both pins
     * and closes any search. Both stations must be non-null.
     */
    private void reverseStations() {
        T oldOrigin = mSelectedOrigin;
        mSelectedOrigin = mSelectedDestination;
        mSelectedDestination = oldOrigin;

        onFinishOriginSelection(true);
        onFinishDestinationSelection(true);
    }

    private void selectDestination(T station) {
        T previous = mSelectedDestination;
        mSelectedDestination = station;

        // The previous pin is repainted from the new selection, so it loses its end pin, or keeps
        // the start pin if it is also the origin.
        refreshMarker(previous);
        refreshMarker(station);

        onFinishDestinationSelection(true);
        checkHint();
    }

    private void selectOrigin(T station) {
        T previous = mSelectedOrigin;
        mSelectedOrigin = station;

        refreshMarker(previous);
        refreshMarker(station);

        onFinishOriginSelection(true);
        checkHint();
    }

    private void setCurrentLocationDisabled(boolean disabled) {
        // Without the permission nothing changes, including the stored flag. setMyLocationEnabled
        // throws SecurityException without it. A map not ready yet turns the layer on in onMapReady.
        if((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED)) {
            if (isMapConfigured()) {
                mMap.setMyLocationEnabled(!disabled);
            }
            // Stores the disabled flag itself, so true means the layer is off.
            PreferenceUtils.setBoolean(MAP_PREFS, CURRENT_LOCATION_KEY, disabled);
        }
    }

    /**
     * 0 means no subtitle, so the snippet becomes null. Before onMapReady creates mMarkers there
     * are no markers to change.
     */
    private void setMarkerSubtitles(int subtitleId) {
        if (mMarkers == null) {
            return;
        }

        String subtitle = null;

        if (subtitleId != 0) {
            subtitle = getString(subtitleId);
        }

        for (Marker marker : mMarkers.values()) {
            marker.setSnippet(subtitle);

            // Refresh marker if we change a subtitle
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }
        }
    }

    private void setupMap() {
        // Set before getMapAsync so the first camera change after onMapReady triggers the framing.
        mConfiguringMap = true;
        mMapFragment.getMapAsync(this);
    }

    private void requestLocationPermission() {
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, SuperMapActivity.REQUEST_LOCATION);
        }
    }

    /**
     * mMarkers is created here, before any marker is added. Each time the map becomes ready, the
     * location layer is turned on and the disabled flag cleared when permission is held; without
     * permission nothing changes.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        if (mMarkers == null) {
            mMarkers = new HashMap<>();
        }

        mMap.setOnCameraChangeListener(this);
        setCurrentLocationDisabled(false);

        mMap.setOnInfoWindowClickListener(this);
    }

    private void showStationContextDialog(final T station) {
        new AlertDialog.Builder(getActivity()).setTitle(station.getName()).setItems(
                new String[]{
                        getString(R.string.set_as_origin), getString(R.string.set_as_destination)
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the item index: 0 is set as origin, any other index (only 1
                        // here) is set as destination.
                        if (which == 0) selectOrigin(station);
                        else selectDestination(station);
                    }
                }).setNegativeButton(getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    private void startDestinationSelection(boolean search) {
        ExperienceUtils.checkTip("map_choose", R.string.map_choose_tip, Toast.LENGTH_LONG);
        // Ends origin mode first so only one mode is active; when a search is starting no cancel
        // event is posted.
        onFinishOriginSelection(!search);

        mSelectingDestination = true;

        if (!search) {
            mDestinationText.setChecked(true);
            mDestinationText.setText(R.string.select_station_map);
        }

        // Compared by reference: when origin and destination are the same object its pin is left
        // alone, so the start pin stays visible.
        if (mSelectedOrigin != mSelectedDestination) {
            deselectMarker(mSelectedDestination);
        }

        // Snippets turn each info window into a set-as-destination prompt until the mode ends and
        // onFinish clears them.
        setMarkerSubtitles(R.string.set_as_destination);
    }

    private void startOriginSelection(boolean search) {
        ExperienceUtils.checkTip("map_choose", R.string.map_choose_tip);
        // Mirrors startDestinationSelection with the roles swapped.
        onFinishDestinationSelection(!search);

        mSelectingOrigin = true;

        if (!search) {
            mOriginText.setChecked(true);
            mOriginText.setText(R.string.select_station_map);
        }

        if (mSelectedOrigin != mSelectedDestination) {
            deselectMarker(mSelectedOrigin);
        }

        setMarkerSubtitles(R.string.set_as_origin);
    }

    private void submit() {
        // The only place local choices reach the provider; leaving any other way discards them.
        getStationsProvider().setSelectedOrigin(mSelectedOrigin);
        getStationsProvider().setSelectedDestination(mSelectedDestination);

        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private void toggleCurrentLocation(MenuItem item) {
        // Without permission the flag is not written, so the title below reflects the unchanged
        // state. With it and the flag false, the flag becomes true, the layer turns off and the
        // title offers enable.
        setCurrentLocationDisabled(!isCurrentLocationDisabled());

        if (isCurrentLocationDisabled()) {
            item.setTitle(R.string.enable_current_location);
        } else {
            item.setTitle(R.string.disable_current_location);
        }
    }
}
