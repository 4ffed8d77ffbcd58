// Stand-in for Google Maps (Play services can't run here): a list of the markers, not a map.
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Shows one tappable row per marker. Its first layout counts as the map's first camera change.
 */
public class MapView extends ScrollView {
    final LinearLayout rows;
    private final GoogleMap map = new GoogleMap(this);
    private boolean laidOut;

    public MapView(Context context) {
        super(context);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public GoogleMap getMap() {
        return map;
    }

    boolean isMapLaidOut() {
        return laidOut;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!laidOut) {
            laidOut = true;
            map.postCameraChange();
        }
    }
}
