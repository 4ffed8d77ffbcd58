// Stand-in for Google Maps (Play services can't run here): a marker is a tappable row.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

/**
 * A row with the marker's icon, title and snippet. A tap shows its info window (the row lights
 * up); a tap on a shown info window goes to the map's OnInfoWindowClickListener.
 */
public final class Marker {
    private final TextView row;
    private final String title;
    private BitmapDescriptor icon;
    private String snippet;
    private boolean infoWindowShown;

    public Marker(Context context, MarkerOptions options, final GoogleMap map) {
        title = options.title;
        row = new TextView(context);
        row.setPadding(24, 16, 24, 16);
        row.setCompoundDrawablePadding(16);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowShown) {
                    map.onInfoWindowClick(Marker.this);
                } else {
                    showInfoWindow();
                }
            }
        });
        setIcon(options.icon);
        render();
    }

    public TextView getRow() {
        return row;
    }

    public int getIconResourceId() {
        return icon == null ? 0 : icon.resourceId;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        row.setCompoundDrawablesWithIntrinsicBounds(getIconResourceId(), 0, 0, 0);
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        render();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        render();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        render();
    }

    private void render() {
        row.setText(snippet != null ? title + "\n" + snippet : title);
        row.setBackgroundColor(infoWindowShown ? Color.rgb(255, 243, 196) : Color.TRANSPARENT);
    }
}
