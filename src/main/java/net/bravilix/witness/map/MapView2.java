/*
 * Map backend contract covering lifecycle forwarding, marker management, camera control,
 * screen-point and GeoPoint conversion, listener registration, and lookups that return an int
 * request id. MapController supplies the Google Maps version of these methods.
 */
package net.bravilix.witness.map;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.List;

import net.bravilix.witness.geo.GeoPoint;
import net.bravilix.witness.geo.TopicMarker;

public interface MapView2 {
	void onViewCreated(FragmentActivity activity, Bundle savedInstanceState,
			View view);

	void setLocationEnabled(boolean locationEnabled);

	void clearMarkers();

	void saveState(Bundle outState);

	void addItem(TopicMarker marker);

	void onPause();

	void moveCamera(GeoPoint mp, double zoom, boolean animated);

	/**
	 * Location fixes arrive through PointListener.onLocationChanged.
	 */
	void locateMyLocation(FragmentActivity activity, int request, PointListener listener);

	void onStart();

	void onStop();

	void onPointSelected(GeoPoint geoPoint);

	/**
	 * The result arrives later through IndexedPointListener.onAddressResult.
	 */
	void reverseGeocode(GeoPoint geoPoint,
			IndexedPointListener callback);

	/**
	 * Returns an int id that ResultCallback.onSearchResult also receives, so callers can match
	 * replies to requests.
	 */
	int queryPointsInRange(String category, String fromId,
			String toId, ResultCallback listener);

	int queryPointsByName(String name, ResultCallback listener);

	void onIndoorChanged(boolean building);

	void setOnCameraChangeListener(CameraListener listener);

	List<TopicMarker> getMarkers();

	void setEventListener(MarkerClickListener listener);

	void setOnMapClickListener(LatLngListener listener);

	void setOnMarkerLongClickListener(MarkerLongClickListener listener);

	void setOnMarkerDragListener(MarkerDragListener listener);

	/**
	 * pointToGeo and toPoint convert between screen pixels and geographic coordinates at the
	 * current camera.
	 */
	GeoPoint pointToGeo(Point position);

	Point toPoint(GeoPoint geoPoint);

	void setMyLocationEnabled(boolean locationEnabled);

	void onDestroy();
	
	Bounds getVisibleBounds();

	int getMapWidth();

	int getMapHeight();

	/**
	 * Horizontal scale of the map, in longitude degrees per pixel.
	 */
	double getDegreesPerPixel();

	double getMinZoom();

	double getMaxZoom();

	void showLocation(GeoPoint point);

	void moveTo(GeoPoint point, boolean showDragTip);

	void showInfoWindow(TopicMarker marker);

	void hideInfoWindow(TopicMarker marker);

	void setLoading(boolean loading);

	boolean isLoading();

	void beginUpdate();

	void endUpdate();

	void setScrollEnabled(boolean enabled);

	void setGesturesEnabled(boolean enabled);
}
