// Stand-in for Google Play services maps' Marker: a marker kept in the in-memory map until removed.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
    final GoogleMap map;
    final MarkerOptions options;
    boolean draggable;

    public Marker(GoogleMap map, MarkerOptions options) {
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
