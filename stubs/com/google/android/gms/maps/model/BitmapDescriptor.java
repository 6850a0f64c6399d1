// Stand-in for Google Play services maps' BitmapDescriptor: the drawable resource an icon is drawn from.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
