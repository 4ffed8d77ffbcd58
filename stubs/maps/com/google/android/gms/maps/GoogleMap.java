// Stand-in for Google Maps (Play services can't run here): only what the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Markers become rows of the {@link MapView}; camera moves only notify the camera listener.
 */
public class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private OnCameraChangeListener cameraListener;
    private OnInfoWindowClickListener infoWindowListener;
    private CameraPosition position = new CameraPosition(null);
    private boolean myLocationEnabled;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(view.getContext(), options, this);
        view.rows.addView(marker.getRow());
        return marker;
    }

    /** Called by a marker's row when its shown info window is tapped. */
    public void onInfoWindowClick(Marker marker) {
        if (infoWindowListener != null) {
            infoWindowListener.onInfoWindowClick(marker);
        }
    }

    /**
     * durationMs is ignored here: the position changes and onFinish runs at once, before the
     * posted camera change reaches its listener, whereas Google Maps moves the camera over
     * durationMs and calls onFinish when the move ends.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        position = new CameraPosition(update.bounds.getCenter());
        postCameraChange();
        if (callback != null) {
            callback.onFinish();
        }
    }

    void postCameraChange() {
        if (view.isMapLaidOut()) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (cameraListener != null) {
                        cameraListener.onCameraChange(position);
                    }
                }
            });
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }
}
