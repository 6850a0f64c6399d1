// Stand-in for Google Play services maps' GroundOverlay: an overlay kept in the in-memory map until removed.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class GroundOverlay {
    final GoogleMap map;
    final GroundOverlayOptions options;

    public GroundOverlay(GoogleMap map, GroundOverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLngBounds getBounds() {
        return options.bounds;
    }

    public void remove() {
        map.remove(this);
    }
}
