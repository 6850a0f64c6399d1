package net.bravilix.witness.map;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.i;
import android.view.View;

import java.util.List;

import net.bravilix.witness.geo.GeoPoint;
import net.bravilix.witness.geo.TopicMarker;

/**
 * Provider-independent map operations. Geographic positions are GeoPoints, and screen positions
 * are Points in view pixels.
 */
public interface MapView2 {
	void onViewCreated(i activity, Bundle savedInstanceState,
			View view);

	void setLocationEnabled(boolean locationEnabled);

	void clear();

	void saveState(Bundle outState);

	void addItem(TopicMarker marker);

	void updateItem(TopicMarker marker);

	void removeItem(TopicMarker marker);

	void onPause();

	void moveCamera(GeoPoint mp, double zoom, boolean animated);

	void showPoint(GeoPoint mp, boolean animated);

	/**
	 * Implementations may ignore activity and request, as MapController does. The listener
	 * receives the location fixes.
	 */
	void locateMyLocation(i activity, int request, PointListener listener);

	void onStart();

	void onStop();

	void onPointSelected(GeoPoint geoPoint);

	void onAddPoint(GeoPoint geoPoint,
			IndexedPointListener callback);

	int queryPointsInRange(String category, String fromId,
			String toId, ResultCallback listener);

	int queryPointsByName(String name, ResultCallback listener);

	boolean isReady();

	void release();

	void onIndoorChanged(boolean building);

	void setOnCameraChangeListener(CameraListener listener);

	List<TopicMarker> getMarkers();

	void setEventListener(MarkerClickListener listener);

	void setOnMapClickListener(LatLngListener listener);

	void setOnMarkerLongClickListener(MarkerLongClickListener listener);

	void setOnMarkerDragListener(MarkerDragListener listener);

	GeoPoint pointToGeo(Point position);

	Point toPoint(GeoPoint geoPoint);

	void setMyLocationEnabled(boolean locationEnabled);

	void onDestroy();
	
	/**
	 * Southwest and northeast corners of the area currently shown.
	 */
	Bounds getVisibleBounds();

	int getMapWidth();

	int getMapHeight();

	/**
	 * Longitude degrees per horizontal screen pixel at the current camera.
	 */
	double getDegreesPerPixel();

	double getMinZoom();

	double getMaxZoom();

	void setZoomControlsEnabled(boolean enabled);
}
