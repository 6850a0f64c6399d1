// Stand-in for AMap's UiSettings: the map's gesture and button switches, kept as flags.
package com.amap.api.maps;

public class UiSettings {
    boolean zoomControls = true, compass, myLocationButton, scrollGestures = true, allGestures = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGestures = enabled;
        scrollGestures = enabled;
    }
}
