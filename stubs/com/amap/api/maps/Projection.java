// Stand-in for AMap's Projection: between view pixels and LatLng at one camera, handed on
// to the in-memory map's Web Mercator camera (mapmodel.MapModel.Camera).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

import mapmodel.MapModel;

public class Projection {
    final MapModel.Camera camera;

    Projection(MapModel.Camera camera) {
        this.camera = camera;
    }

    public Point toScreenLocation(LatLng latLng) {
        return camera.toScreen(latLng.latitude, latLng.longitude);
    }

    public LatLng fromScreenLocation(Point point) {
        double[] at = camera.fromScreen(point);
        return new LatLng(at[0], at[1]);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, camera.height)),
                fromScreenLocation(new Point(camera.width, 0))));
    }
}
