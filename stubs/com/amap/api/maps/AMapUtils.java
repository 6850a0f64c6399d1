// Stand-in for AMap's AMapUtils: the great-circle distance between two points, in metres (haversine on a
// sphere of the earth's mean radius).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {
    public static float calculateLineDistance(LatLng from, LatLng to) {
        double dLat = Math.toRadians(to.latitude - from.latitude);
        double dLon = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from.latitude))
                * Math.cos(Math.toRadians(to.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (float) (2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a))));
    }
}
