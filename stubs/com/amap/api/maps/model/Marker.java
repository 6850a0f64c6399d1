// Stand-in for AMap's Marker: a marker kept in the in-memory map until removed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
    final AMap map;
    final MarkerOptions options;
    boolean draggable;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void remove() {
        map.remove(this);
    }
}
