/*
 * Bridges the Google Maps camera-change callback to a CameraListener: each move is logged through
 * FileLogger, its target is converted with MapController.toGeoPoint, and it is passed on with the
 * camera zoom and an animated flag that is always true.
 */
package net.bravilix.witness.map;

import com.google.android.gms.maps.model.CameraPosition;

import com.fenlevo.utils.FileLogger;
import net.bravilix.witness.geo.GeoPoint;

class CameraChangeAdapter implements com.google.android.gms.maps.GoogleMap.OnCameraChangeListener {
	final MapController controller;
	final CameraListener listener;
	CameraChangeAdapter(MapController controller, CameraListener listener) {
		this.controller = controller;
		this.listener = listener;
	}
	@Override
	public void onCameraChange(CameraPosition pos) {
		FileLogger.logWarn("GoogleMap", "onCameraChange :" + pos);
		GeoPoint gp = MapController.toGeoPoint(pos.target);
		listener.onCameraChange(gp, pos.zoom, true);
	}
}
