// Stand-in for AMap's GroundOverlay: an overlay kept (and drawn) in the in-memory map until
// removed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import mapmodel.MapModel;

public class GroundOverlay extends MapModel.Shape {
    public GroundOverlay(AMap map, GroundOverlayOptions options) {
        super(map.model, options.image.resourceId, 1 - options.transparency, options.anchorU, options.anchorV,
                options.bounds.southwest.latitude, options.bounds.southwest.longitude,
                options.bounds.northeast.latitude, options.bounds.northeast.longitude);
    }
}
