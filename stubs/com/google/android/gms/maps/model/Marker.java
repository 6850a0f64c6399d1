// Stand-in for Google Play services maps' Marker: a marker kept (and drawn) in the in-memory map until removed.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import mapmodel.MapModel;

public class Marker extends MapModel.Shape {
    final GoogleMap map;
    final MarkerOptions options;

    public Marker(GoogleMap map, MarkerOptions options) {
        super(map.model, options.icon == null ? 0 : options.icon.resourceId, 1, options.anchorU, options.anchorV,
                options.position.latitude, options.position.longitude);
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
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
