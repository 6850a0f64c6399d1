// Stand-in for Google Play services maps' GroundOverlayOptions: an image laid over a box of the map.
package com.google.android.gms.maps.model;

public class GroundOverlayOptions {
    /**
     * The anchor defaults to 0,0 here, while the library's default is 0.5,0.5.
     */
    float anchorU, anchorV, transparency;
    BitmapDescriptor image;
    LatLngBounds bounds;

    public GroundOverlayOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }
}
