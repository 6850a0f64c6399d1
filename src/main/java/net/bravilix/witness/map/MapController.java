/*
 * Google Maps backend for the map overlay, plus the fused-location client that feeds the user's
 * position to registered PointListeners. The constructor builds a GoogleApiClient. onViewCreated
 * fetches the GoogleMap from the fragment with id map, configures it, records the view size and
 * only then connects the client. Every method touching googleMap or uiSettings therefore needs
 * onViewCreated to have run first. locateMyLocation requests updates that LocationCallbackAdapter
 * turns into LabeledPoints, and onConnected retries a failed request. The adapter classes map
 * Google callbacks back to TopicMarkers through findMatchingMarker.
 */
package net.bravilix.witness.map;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.fenlevo.utils.FileLogger;
import net.bravilix.witness.App;
import net.bravilix.witness.R;
import net.bravilix.witness.geo.GeoPoint;
import net.bravilix.witness.geo.TopicMarker;

public class MapController extends BaseMarkerOverlay implements GoogleApiClient.ConnectionCallbacks,
		GoogleMap.InfoWindowAdapter {
	/**
	 * Shared by every instance: updates every 5 seconds, accepted as often as every 16 ms when
	 * other clients trigger them.
	 */
	private static final LocationRequest LOCATION_REQUEST = LocationRequest
			.create().setInterval(5000L).setFastestInterval(16L).setPriority(100);
	private GoogleMap googleMap;
	/**
	 * Captured in onViewCreated; setScrollEnabled and setGesturesEnabled read it.
	 */
	UiSettings uiSettings;
	private GoogleApiClient apiClient;
	private View rootView;

	/**
	 * Zero means not yet measured; getMapWidth and getMapHeight re-read the view until they get a
	 * non-zero size.
	 */
	private int mapWidth = 0;
	private int mapHeight = 0;
	/**
	 * Set when a location request throws; this class only ever sets it, so every later onConnected
	 * repeats the request.
	 */
	boolean locationFailed = false;

	public MapController() {
		apiClient = new GoogleApiClient.Builder(
				App.getContext()).addApi(LocationServices.API)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(new ConnectionFailedAdapter(this)).build();
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	// Retries locating once the API client is connected, if an earlier attempt failed
	@Override
	public void onConnected(Bundle bundle) {
		if (locationFailed) {
			// Retries with the first registered listener; a failed attempt has already run
			// addListener, so the list is not empty on this path.
			locateMyLocation(null, 0, listeners.get(0).get());
		}
	}

	/**
	 * One listener instance for the whole controller, so the remove call in locateMyLocation can
	 * cancel earlier requests.
	 */
	LocationListener locationListener = new LocationCallbackAdapter(this);

	@Override
	public void locateMyLocation(FragmentActivity activity, int request, PointListener listener) {
		// Registered before the request, so the listener stays registered even if the request
		// throws and has to be retried.
		addListener(listener);
		FileLogger.logError("GoogleMap", "locateMyLocation");
		try {
			// Removing before requesting keeps a single registration when locateMyLocation is
			// called repeatedly.
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient,
					locationListener);
			LocationServices.FusedLocationApi.requestLocationUpdates(
							apiClient,
							LOCATION_REQUEST,
							locationListener);
		} catch (Exception e) {
			// Requesting before the client is connected throws; the flag makes onConnected repeat
			// the request once the connection is up.
			FileLogger.logException("GoogleMap", e);
			locationFailed = true;
		}
	}

	@Override
	public void onViewCreated(FragmentActivity activity, Bundle savedInstanceState,
			View view) {

		// The base class handles the view first; the GoogleMap is then taken from the support
		// fragment with id map in the same activity.
		super.onViewCreated(activity, savedInstanceState,
				view);

		googleMap = ((SupportMapFragment) activity
				.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		uiSettings = googleMap.getUiSettings();
		
		googleMap.setMyLocationEnabled(true);
		uiSettings.setCompassEnabled(true);
		googleMap.setInfoWindowAdapter(this);
		uiSettings.setZoomControlsEnabled(false);

		rootView = view;
		// The view may not be laid out yet, leaving these at 0 until the lazy getters fill them
		// in.
		mapWidth = view.getWidth();
		mapHeight = view.getHeight();

		// Connected last, so onConnected cannot run before googleMap has been set.
		apiClient.connect();
	}

	@Override
	public void onPointSelected(GeoPoint selected) {

	}

	@Override
	public void moveCamera(GeoPoint center, double zoom, boolean animate) {
		// The zoom is narrowed to float for the Maps API; the camera is moved directly.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
				toLatLng(center), (float) zoom));

	}

	/**
	 * Builds geographic bounds covering a viewWidth by viewHeight pixel box centred on geoCenter
	 * at the current projection. Screen y grows downward, so southwest gets the larger y; e.g.
	 * centre (500, 800) with a 40x60 box gives southwest (480, 830) and northeast (520, 770).
	 * Integer halving drops a pixel on odd sizes.
	 */
	private LatLngBounds getBounds(int viewWidth, int viewHeight,
			GeoPoint geoCenter) {
		Point center = toPoint(geoCenter);
		Point sw = new Point(center.x - viewWidth / 2, center.y + viewHeight / 2);
		Point ne = new Point(center.x + viewWidth / 2, center.y - viewHeight / 2);
		LatLng swll = toLatLng(pointToGeo(sw));
		LatLng nell = toLatLng(pointToGeo(ne));

		FileLogger.logError("GoogleMap","getBounds:" + geoCenter);
		FileLogger.logError("GoogleMap", "getBounds southwest:" + swll.longitude+ ","
				+ swll.latitude);
		FileLogger.logError("GoogleMap", "getBounds northeast:" + nell.longitude+ ","
				+ nell.latitude);
		return new LatLngBounds.Builder().include(swll).include(nell).build();
	}

	@Override
	public void reverseGeocode(GeoPoint point, IndexedPointListener listener) {

	}

	@Override
	public int queryPointsInRange(String category, String fromId, String toId,
			ResultCallback callback) {
		// Returns a fresh id from nextId without calling the callback.
		return nextId();
	}

	@Override
	public int queryPointsByName(String name, ResultCallback callback) {
		return 0;
	}

	@Override
	public void onIndoorChanged(boolean building) {

	}

	@Override
	public void addItem(TopicMarker marker) {

		// Level 1 markers become ground overlays scaled with the map; every other level becomes a
		// regular marker with a fixed on-screen size.
		int resId = markerIconRes(marker);
		if (marker.getLevel() == 1) {
			// The overlay spans locationIconWidth by locationIconHeight pixels around the marker,
			// measured at the zoom in effect when it is added.
			GroundOverlayOptions opts = new GroundOverlayOptions()
					.anchor(0.5f, 0.5f)
					.transparency(0.1f)
					.image(BitmapDescriptorFactory.fromResource(resId))
					.positionFromBounds(
							getBounds(locationIconWidth, locationIconHeight,
									marker.getPosition()));

			marker.setMarker(googleMap.addGroundOverlay(opts));
		} else {
			MarkerOptions opts = new MarkerOptions()
					.position(toLatLng(marker.getPosition())).anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.fromResource(resId));
			Marker gmMarker = googleMap
					.addMarker(opts);
			marker.setMarker(gmMarker);
			// Level 5 markers open their info window as soon as they are added.
			if (marker.getLevel() == 5) {
				gmMarker.showInfoWindow();
			}
		}
		// Runs after setMarker, so the base class receives the TopicMarker already linked to its
		// map object.
		super.addItem(marker);
	}

	/**
	 * Field-by-field conversions between the Maps LatLng and the app's GeoPoint; the adapters use
	 * them as static helpers.
	 */
	public static GeoPoint toGeoPoint(LatLng latLng) {
		GeoPoint gp = new GeoPoint();
		gp.setLatitude(latLng.latitude);
		gp.setLongitude(latLng.longitude);
		return gp;
	}

	public static LatLng toLatLng(GeoPoint gp) {
		return new LatLng(gp.getLatitude(), gp.getLongitude());
	}

	@Override
	protected boolean matchesMarker(Object m1, Object m2) {
		Marker mk1 = (Marker) m1;
		Marker mk2 = (Marker) m2;
		// Null on either side gives false; non-null arguments must be Marker instances or the
		// casts throw ClassCastException.
		return m1 != null && m2 != null ? mk1.equals(mk2) : false;
	}

	@Override
	public void setOnCameraChangeListener(final CameraListener listener) {
		// Google Maps keeps one listener per event type, so each of these setters replaces any
		// earlier one.
		googleMap.setOnCameraChangeListener(new CameraChangeAdapter(this,listener));
	}

	@Override
	public void setEventListener(final MarkerClickListener listener) {
		// Registered with the base class as well as wrapped for info-window clicks on the map.
		super.setEventListener(listener);
		googleMap.setOnInfoWindowClickListener(new InfoWindowClickAdapter(this,listener));
	}

	@Override
	public void setOnMapClickListener(final LatLngListener listener) {
		googleMap.setOnMapClickListener(new MapClickAdapter(this,listener));
	}

	@Override
	public void setOnMarkerLongClickListener(
			final MarkerLongClickListener listener) {
		// Wired to ordinary marker taps; MarkerClickAdapter returns true, which stops the map from
		// doing its default centring and info-window opening.
		googleMap.setOnMarkerClickListener(new MarkerClickAdapter(this,listener));
	}

	@Override
	public void setOnMarkerDragListener(final MarkerDragListener listener) {
		googleMap.setOnMarkerDragListener(new MarkerDragAdapter(this,listener));
	}

	@Override
	public GeoPoint pointToGeo(Point pt) {
		// Uses the current projection, so results change as the camera moves.
		LatLng latLng = googleMap.getProjection().fromScreenLocation(pt);
		return toGeoPoint(latLng);
	}

	/**
	 * The Maps API asks getInfoWindow first and uses these contents only when getInfoWindow
	 * returns null.
	 */
	@Override
	public View getInfoContents(Marker mk) {
		TopicMarker marker = findMatchingMarker(mk,
				toGeoPoint(mk.getPosition()));
		return createCustomInfoContents(marker);
	}

	@Override
	public View getInfoWindow(Marker mk) {
		TopicMarker marker = findMatchingMarker(mk,
				toGeoPoint(mk.getPosition()));
		return createInfoWindow(marker);
	}

	@Override
	public void setMyLocationEnabled(boolean locationEnabled) {
		// Only toggles the my-location button; the location layer itself is switched on in
		// onViewCreated.
		googleMap.getUiSettings().setMyLocationButtonEnabled(locationEnabled);
	}

	@Override
	public Point toPoint(GeoPoint geoPoint) {
		return googleMap.getProjection().toScreenLocation(toLatLng(geoPoint));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		googleMap.clear();
		// Location updates are removed only while the client is connected, since the remove call
		// throws on a disconnected client; the client is disconnected either way.
		if (apiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
		}
		apiClient.disconnect();
	}

	@Override
	public Bounds getVisibleBounds() {
		// Copies the visible region's corner LatLngs into the app's Bounds type.
		LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
		GeoPoint sw = new GeoPoint();
		sw.setLongitude(bounds.southwest.longitude);
		sw.setLatitude(bounds.southwest.latitude);
		GeoPoint ne = new GeoPoint();
		ne.setLongitude(bounds.northeast.longitude);
		ne.setLatitude(bounds.northeast.latitude);
		return new Bounds(sw, ne);
	}

	@Override
	public int getMapWidth() {
		if (mapWidth == 0)
			mapWidth = rootView.getWidth();
		return mapWidth;
	}

	@Override
	public int getMapHeight() {
		if (mapHeight == 0)
			mapHeight = rootView.getHeight();
		return mapHeight;
	}

	@Override
	public double getDegreesPerPixel() {
		LatLng ne = googleMap.getProjection().getVisibleRegion().latLngBounds.northeast;
		LatLng sw = googleMap.getProjection().getVisibleRegion().latLngBounds.southwest;
		// Longitude span over map width in pixels, e.g. 0.1 degrees across 1000 px gives 0.0001; a
		// width of 0 makes the double division return Infinity or NaN.
		return Math.abs(ne.longitude - sw.longitude) / getMapWidth();
	}

	@Override
	public double getMinZoom() {
		return googleMap.getMinZoomLevel();
	}

	@Override
	public double getMaxZoom() {
		return googleMap.getMaxZoomLevel();
	}

	@Override
	public void setScrollEnabled(boolean enabled) {
		uiSettings.setScrollGesturesEnabled(enabled);
	}

	@Override
	public void setGesturesEnabled(boolean enabled) {
		uiSettings.setAllGesturesEnabled(enabled);
	}

}
