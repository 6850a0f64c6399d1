// Stand-in for AMap's BitmapDescriptor: the drawable resource an icon is drawn from.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
