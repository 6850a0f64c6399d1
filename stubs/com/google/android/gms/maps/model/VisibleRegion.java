// Stand-in for Google Play services maps' VisibleRegion: the box the camera shows.
package com.google.android.gms.maps.model;

/**
 * This keeps only the bounds, without the library's four corner points.
 */
public class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
