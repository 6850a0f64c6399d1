/*
 * Adapts the AMap SDK to the app's map controller calls: GeoPoint and screen Point values are
 * converted to and from AMap LatLng through the map's projection, and SDK events are forwarded to
 * the app's listener types with the owning TopicMarker looked up. onViewCreated must run before
 * any other call, as it creates the map view, the map and the location client every other method
 * uses. The lifecycle methods pass straight through to the MapView, so the host must call them in
 * order.
 */
package net.bravilix.witness.map;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import net.bravilix.witness.App;
import net.bravilix.witness.R;
import net.bravilix.witness.geo.GeoPoint;
import net.bravilix.witness.geo.LabeledPoint;
import net.bravilix.witness.geo.TopicMarker;

/**
 * Map controller backed by the AMap MapView R.id.map of map_wrapper_gaode. Its fixes come from the AMap
 * location client and carry the province as prefix, the city as suffix and the address as content.
 */
public class AmapController extends BaseMarkerOverlay implements AMap.InfoWindowAdapter, AMapLocationListener {
	private AMap aMap;
	private MapView mapView;
	private AMapLocationClient locationClient;

	@Override
	public void onViewCreated(FragmentActivity activity, Bundle savedInstanceState, View view) {
		super.onViewCreated(activity, savedInstanceState, view);
		mapView = (MapView) view.findViewById(R.id.map);
		// The MapView gets the saved state before its map is read.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		// This controller supplies both info-window views, each built from the TopicMarker that
		// owns the SDK marker.
		aMap.setInfoWindowAdapter(this);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		locationClient = new AMapLocationClient(App.getContext());
		locationClient.setLocationListener(this);
	}

	@Override
	public void locateMyLocation(FragmentActivity activity, int interval, PointListener listener) {
		// The base class keeps the listener and gives it every fix; each call replaces the
		// location options, with the interval in milliseconds as AMap takes it, and starts the
		// client.
		addListener(listener);
		locationClient.setLocationOption(new AMapLocationClientOption().setInterval(interval));
		locationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Fixes with a non-zero error code are dropped, so listeners only hear of successful ones.
		if (location.getErrorCode() == 0) {
			// LabeledPoint takes longitude first, the reverse of LatLng.
			LabeledPoint point = new LabeledPoint(location.getLongitude(), location.getLatitude());
			point.setPrefix(location.getProvince());
			point.setSuffix(location.getCity());
			point.setContent(location.getAddress());
			notifyListeners(point);
		}
	}

	@Override
	public void moveCamera(GeoPoint center, double zoom, boolean animate) {
		// Zoom is narrowed to float, the type AMap takes.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(center), (float) zoom));
	}

	@Override
	public void addItem(TopicMarker marker) {
		// As in MapController: level 1 is a ground overlay the size of the location icon, the rest markers.
		int resId = markerIconRes(marker);
		// Level 1: the icon's pixel box around the marker's screen point becomes geographic
		// corners, south-west from the left-bottom pixel and north-east from the right-top, as
		// screen y grows downward; e.g. a 40x60 icon at (100, 200) spans (80, 230) to (120, 170).
		// The overlay keeps that geographic size, so it grows and shrinks with zoom.
		if (marker.getLevel() == 1) {
			Point center = toPoint(marker.getPosition());
			LatLngBounds bounds = LatLngBounds.builder()
					.include(toLatLng(pointToGeo(new Point(center.x - locationIconWidth / 2, center.y + locationIconHeight / 2))))
					.include(toLatLng(pointToGeo(new Point(center.x + locationIconWidth / 2, center.y - locationIconHeight / 2)))).build();
			marker.setMarker(aMap.addGroundOverlay(new GroundOverlayOptions().anchor(0.5f, 0.5f).transparency(0.1f)
					.image(BitmapDescriptorFactory.fromResource(resId)).positionFromBounds(bounds)));
		} else {
			Marker amMarker = aMap.addMarker(new MarkerOptions().position(toLatLng(marker.getPosition()))
					.anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(resId)));
			marker.setMarker(amMarker);
			// Level 5 markers open their info window as soon as they are added.
			if (marker.getLevel() == 5) {
				amMarker.showInfoWindow();
			}
		}
		// Base-class bookkeeping comes last, after the SDK object has been set on the marker.
		super.addItem(marker);
	}

	@Override
	protected boolean matchesMarker(Object m1, Object m2) {
		// SDK objects are compared with equals; null never matches, not even null against null.
		return m1 != null && m2 != null && m1.equals(m2);
	}

	private TopicMarker find(Marker mk) {
		// Looks the TopicMarker up by its SDK object and its position.
		return findMatchingMarker(mk, toGeoPoint(mk.getPosition()));
	}

	@Override
	public View getInfoWindow(Marker mk) {
		return createInfoWindow(find(mk));
	}

	@Override
	public View getInfoContents(Marker mk) {
		return createCustomInfoContents(find(mk));
	}

	@Override
	public void setOnCameraChangeListener(final CameraListener listener) {
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
			}

			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				// Only the end of a camera move is reported, with the centre and zoom; the flag
				// passed is always true.
				listener.onCameraChange(toGeoPoint(position.target), position.zoom, true);
			}
		});
	}

	@Override
	public void setEventListener(final MarkerClickListener listener) {
		super.setEventListener(listener);
		// The base class keeps the listener too; info-window clicks are routed to it with the
		// marker found.
		aMap.setOnInfoWindowClickListener(mk -> listener.onInfoWindowClick(find(mk)));
	}

	@Override
	public void setOnMapClickListener(final LatLngListener listener) {
		aMap.setOnMapClickListener(latLng -> listener.onMapClick(toGeoPoint(latLng)));
	}

	@Override
	public void setOnMarkerLongClickListener(final MarkerLongClickListener listener) {
		// The long-click listener is wired to AMap's plain marker click; returning true consumes
		// the click, so AMap's own click handling is skipped.
		aMap.setOnMarkerClickListener(mk -> {
			listener.onMarkerClick(find(mk));
			return true;
		});
	}

	@Override
	public void setOnMarkerDragListener(final MarkerDragListener listener) {
		// Drag start, drag and drag end are forwarded to the listener's info-window open,
		// info-window close and marker info close.
		aMap.setOnMarkerDragListener(new AMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDragStart(Marker mk) {
				listener.onInfoWindowOpen(find(mk));
			}

			@Override
			public void onMarkerDrag(Marker mk) {
				listener.onInfoWindowClose(find(mk));
			}

			@Override
			public void onMarkerDragEnd(Marker mk) {
				listener.onMarkerInfoClose(find(mk));
			}
		});
	}

	@Override
	public GeoPoint pointToGeo(Point position) {
		// Goes through the current projection, so the same pixel gives a different point after
		// every camera move.
		return toGeoPoint(aMap.getProjection().fromScreenLocation(position));
	}

	@Override
	public Point toPoint(GeoPoint geoPoint) {
		return aMap.getProjection().toScreenLocation(toLatLng(geoPoint));
	}

	@Override
	public Bounds getVisibleBounds() {
		LatLngBounds bounds = aMap.getProjection().getVisibleRegion().latLngBounds;
		return new Bounds(toGeoPoint(bounds.southwest), toGeoPoint(bounds.northeast));
	}

	@Override
	public int getMapWidth() {
		return mapView.getWidth();
	}

	@Override
	public int getMapHeight() {
		return mapView.getHeight();
	}

	@Override
	public double getDegreesPerPixel() {
		Bounds bounds = getVisibleBounds();
		// Visible longitude span over the view width in pixels; e.g. 0.5 degrees across 1000 px
		// gives 0.0005. Before layout the width is 0 and the double division gives Infinity or
		// NaN.
		return Math.abs(bounds.northeast.getLongitude() - bounds.southwest.getLongitude()) / getMapWidth();
	}

	@Override
	public double getMinZoom() {
		return aMap.getMinZoomLevel();
	}

	@Override
	public double getMaxZoom() {
		return aMap.getMaxZoomLevel();
	}

	@Override
	public void setScrollEnabled(boolean enabled) {
		aMap.getUiSettings().setScrollGesturesEnabled(enabled);
	}

	@Override
	public void setGesturesEnabled(boolean enabled) {
		// Covers scrolling too, so whichever of this and setScrollEnabled is called last decides
		// whether the map scrolls.
		aMap.getUiSettings().setAllGesturesEnabled(enabled);
	}

	@Override
	public void setMyLocationEnabled(boolean locationEnabled) {
		// Only the location button is shown or hidden here.
		aMap.getUiSettings().setMyLocationButtonEnabled(locationEnabled);
	}

	@Override
	public void onStart() {
		// The MapView is resumed on start, paired with onPause.
		mapView.onResume();
	}

	@Override
	public void onPause() {
		mapView.onPause();
	}

	@Override
	public void saveState(Bundle outState) {
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// The location client is stopped first, then markers and overlays are cleared before the
		// view itself is destroyed.
		locationClient.onDestroy();
		aMap.clear();
		mapView.onDestroy();
	}

	/**
	 * Like MapController, no geocoding or place search here: the callbacks are not called.
	 */
	@Override
	public void reverseGeocode(GeoPoint point, IndexedPointListener listener) {
	}

	@Override
	public int queryPointsInRange(String category, String fromId, String toId, ResultCallback callback) {
		return nextId();
	}

	@Override
	public int queryPointsByName(String name, ResultCallback callback) {
		return 0;
	}

	@Override
	public void onPointSelected(GeoPoint geoPoint) {
	}

	@Override
	public void onIndoorChanged(boolean building) {
	}

	/**
	 * GeoPoint is built longitude first and LatLng latitude first; these two helpers are where the
	 * order is swapped.
	 */
	private static GeoPoint toGeoPoint(LatLng latLng) {
		return new GeoPoint(latLng.longitude, latLng.latitude);
	}

	private static LatLng toLatLng(GeoPoint gp) {
		return new LatLng(gp.getLatitude(), gp.getLongitude());
	}
}
