// Stand-in for Google Play services maps' GroundOverlay: an overlay kept (and drawn) in the in-memory map until
// removed.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import mapmodel.MapModel;

public class GroundOverlay extends MapModel.Shape {
    public GroundOverlay(GoogleMap map, GroundOverlayOptions options) {
        super(map.model, options.image.resourceId, 1 - options.transparency, options.anchorU, options.anchorV,
                options.bounds.southwest.latitude, options.bounds.southwest.longitude,
                options.bounds.northeast.latitude, options.bounds.northeast.longitude);
    }
}
