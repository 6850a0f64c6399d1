/*
 * A longitude and latitude pair with distance and E6 integer conversions. Constructor and
 * distanceTo take longitude first, while the AMap LatLng takes latitude first, so the order is
 * swapped when one is built.
 */
package net.bravilix.witness.geo;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

public class GeoPoint {
    private double longitude;
    private double latitude;
    private double accuracy = 0;

    public GeoPoint() {
    }

    public GeoPoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Returns AMapUtils' straight-line distance between this point and the given longitude and
     * latitude.
     */
    public float distanceTo(double lon, double lat) {

        return AMapUtils.calculateLineDistance(new LatLng(latitude, longitude),
                new LatLng(lat, lon));
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * The cast truncates toward zero; for example, 39.9999999 gives 39999999.
     */
    public int getLatitudeE6() {
        return (int) (latitude * 1e6d);
    }

    public int getLongitudeE6() {
        return (int) (longitude * 1e6d);
    }

    @Override public String toString() {
        return "(" + longitude + "," + latitude + ")" + (accuracy == 0 ? "" : accuracy);
    }
}
