// Stand-in for Google Play services maps' Projection: Web Mercator (256 px tiles at zoom 0) between the
// camera's view pixels and LatLng; a view not laid out yet counts as 480x800.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    final CameraPosition camera;
    final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width > 0 ? width : 480;
        this.height = height > 0 ? height : 800;
    }

    private double world() {
        return 256 * Math.pow(2, camera.zoom);
    }

    private double x(double lon) {
        return (lon + 180) / 360 * world();
    }

    private double y(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world();
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(x(latLng.longitude) - x(camera.target.longitude) + width / 2.0),
                (int) Math.round(y(latLng.latitude) - y(camera.target.latitude) + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double wx = x(camera.target.longitude) + point.x - width / 2.0;
        double wy = y(camera.target.latitude) + point.y - height / 2.0;
        double n = Math.PI - 2 * Math.PI * wy / world();
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), wx / world() * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)),
                fromScreenLocation(new Point(width, 0))));
    }
}
