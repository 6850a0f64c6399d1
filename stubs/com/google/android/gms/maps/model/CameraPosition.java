// Stand-in for Google Play services maps' CameraPosition: where the camera looks and at which zoom.
package com.google.android.gms.maps.model;

/**
 * Unlike the library's CameraPosition, this one carries no tilt or bearing.
 */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
