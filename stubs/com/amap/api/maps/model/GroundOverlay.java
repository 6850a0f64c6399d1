// Stand-in for AMap's GroundOverlay: an overlay kept in the in-memory map until removed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class GroundOverlay {
    final AMap map;
    final GroundOverlayOptions options;

    public GroundOverlay(AMap map, GroundOverlayOptions options) {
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
