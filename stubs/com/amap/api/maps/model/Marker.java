// Stand-in for AMap's Marker: a marker kept (and drawn) in the in-memory map until removed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import mapmodel.MapModel;

public class Marker extends MapModel.Shape {
    final AMap map;
    final MarkerOptions options;

    public Marker(AMap map, MarkerOptions options) {
        super(map.model, options.icon == null ? 0 : options.icon.resourceId, 1, options.anchorU, options.anchorV,
                options.position.latitude, options.position.longitude);
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    /**
     * This does nothing here, while the library lets a draggable marker be moved by long-press.
     */
    public void setDraggable(boolean draggable) {
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
