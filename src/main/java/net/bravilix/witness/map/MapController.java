package net.bravilix.witness.map;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.i;
import android.view.View;

import com.google.android.gms.common.api.o;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import com.fenlevo.utils.FileLogger;
import net.bravilix.witness.App;
import net.bravilix.witness.R;
import net.bravilix.witness.geo.GeoPoint;
import net.bravilix.witness.geo.TopicMarker;

/**
 * Map controller backed by a SupportMapFragment. googleMap and rootView are only set in
 * onViewCreated, so every method that uses them must run after it.
 */
public class MapController extends BaseMarkerOverlay implements o,
		com.google.android.gms.maps.d {
	private static final LocationRequest LOCATION_REQUEST = LocationRequest
			.a().a(5000L).b(16L).a(100);
	private com.google.android.gms.maps.c googleMap;
	com.google.android.gms.maps.n map;
	private com.google.android.gms.common.api.m apiClient;
	private View rootView;

	private int mapWidth = 0;
	private int mapHeight = 0;
	boolean locationFailed = false;

	public MapController() {
		apiClient = new com.google.android.gms.common.api.n(
				App.getContext()).a(com.google.android.gms.location.g.a)
				.a(this).a(new ConnectionFailedAdapter(this)).b();
	}

	@Override
	public void a(int cause) {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	// Retries locating once the API client is connected, if an earlier attempt failed
	@Override
	public void a(Bundle bundle) {
		// Only locateMyLocation sets locationFailed, and it adds its listener first, so the list
		// holds at least one entry here. locateMyLocation never reads the activity argument, so
		// null is passed.
		if (locationFailed) {
			locateMyLocation(null, 0, listeners.get(0).get());
		}
	}

	com.google.android.gms.location.f locationListener = new LocationCallbackAdapter(this);

	@Override
	public void locateMyLocation(i fActivity, int request, PointListener listener) {
		// Added before the request, so the connection callback can retry with the first listener
		// if this attempt fails.
		addListener(listener);
		FileLogger.logError("GoogleMap", "locateMyLocation");
		// Any exception from either call sets locationFailed, and the next connection callback
		// retries.
		try {
			com.google.android.gms.location.g.b.a(apiClient,
					locationListener);
			com.google.android.gms.location.g.b.a(
							apiClient,
							LOCATION_REQUEST,
							locationListener);
		} catch (Exception e) {
			FileLogger.logException("GoogleMap", e);
			locationFailed = true;
		}
	}

	@Override
	public void onViewCreated(i activity, Bundle savedInstanceState,
			View view) {

		super.onViewCreated(activity, savedInstanceState,
				view);

		// R.id.map in the activity's layout must be a SupportMapFragment, or this cast throws.
		googleMap = ((SupportMapFragment) activity
				.f().a(R.id.map)).b();
		map = googleMap.e();
		
		googleMap.a(true);
		map.b(true);
		googleMap.a(this);
		map.a(false);

		rootView = view;
		// Both are 0 if the view hasn't been laid out yet. getMapWidth and getMapHeight read the
		// view again in that case.
		mapWidth = view.getWidth();
		mapHeight = view.getHeight();

		apiClient.a();
	}

	@Override
	public void onPointSelected(GeoPoint selected) {

	}

	@Override
	public void moveCamera(GeoPoint center, double zoom, boolean animate) {
		// zoom is narrowed to float and animate is not read, so every call takes the same path.
		googleMap.a(com.google.android.gms.maps.b_2.a(
				toLatLng(center), (float) zoom));

	}

	private LatLngBounds getBounds(int viewWidth, int viewHeight,
			GeoPoint geoCenter) {
		// Builds a viewWidth x viewHeight pixel box around the centre. Screen y grows downward, so
		// southwest adds half the height and northeast subtracts it. Example: centre (500,400)
		// with 40x20 gives sw (480,410) and ne (520,390). The result depends on the current zoom.
		Point center = toPoint(geoCenter);
		Point sw = new Point(center.x - viewWidth / 2, center.y + viewHeight / 2);
		Point ne = new Point(center.x + viewWidth / 2, center.y - viewHeight / 2);
		LatLng swll = toLatLng(pointToGeo(sw));
		LatLng nell = toLatLng(pointToGeo(ne));

		FileLogger.logError("GoogleMap","getBounds:" + geoCenter);
		FileLogger.logError("GoogleMap", "getBounds southwest:" + swll.c+ ","
				+ swll.b);
		FileLogger.logError("GoogleMap", "getBounds northeast:" + nell.c+ ","
				+ nell.b);
		return new com.google.android.gms.maps.model.e().a(swll).a(nell).a();
	}

	@Override
	public void onAddPoint(GeoPoint point, IndexedPointListener listener) {

	}

	@Override
	public int queryPointsInRange(String category, String fromId, String toId,
			ResultCallback callback) {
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

		// Level 1 becomes a ground overlay sized from the location icon's pixel size at the
		// current zoom, so it scales with the map afterwards. Other levels become plain markers.
		int resId = markerIconRes(marker);
		if (marker.getLevel() == 1) {
			GroundOverlayOptions opts = new GroundOverlayOptions()
					.a(0.5f, 0.5f)
					.a(0.1f)
					.a(com.google.android.gms.maps.model.b_2.a(resId))
					.a(
							getBounds(locationIconWidth, locationIconHeight,
									marker.getPosition()));

			marker.setMarker(googleMap.a(opts));
		} else {
			MarkerOptions opts = new MarkerOptions()
					.a(toLatLng(marker.getPosition())).a(0.5f, 0.5f)
					.a(com.google.android.gms.maps.model.b_2.a(resId));
			com.google.android.gms.maps.model.f gmMarker = googleMap
					.a(opts);
			marker.setMarker(gmMarker);
			if (marker.getLevel() == 5) {
				gmMarker.c();
			}
		}
		// Registered with the base class only after setMarker, so the stored item already holds
		// the map object that matchesMarker compares.
		super.addItem(marker);
	}

	public static GeoPoint toGeoPoint(LatLng latLng) {
		GeoPoint gp = new GeoPoint();
		gp.setLatitude(latLng.b);
		gp.setLongitude(latLng.c);
		return gp;
	}

	public static LatLng toLatLng(GeoPoint gp) {
		return new LatLng(gp.getLatitude(), gp.getLongitude());
	}

	@Override
	protected boolean matchesMarker(Object m1, Object m2) {
		com.google.android.gms.maps.model.f mk1 = (com.google.android.gms.maps.model.f) m1;
		com.google.android.gms.maps.model.f mk2 = (com.google.android.gms.maps.model.f) m2;
		// A null on either side never matches, not even two nulls. A non-null argument of another
		// type makes the cast throw.
		return m1 != null && m2 != null ? mk1.equals(mk2) : false;
	}

	@Override
	public void setOnCameraChangeListener(final CameraListener listener) {
		googleMap.a(new CameraChangeAdapter(this,listener));
	}

	@Override
	public void setEventListener(final MarkerClickListener listener) {
		googleMap.a(new InfoWindowClickAdapter(this,listener));
	}

	@Override
	public void setOnMapClickListener(final LatLngListener listener) {
		googleMap.a(new MapClickAdapter(this,listener));
	}

	@Override
	public void setOnMarkerLongClickListener(
			final MarkerLongClickListener listener) {
		googleMap.a(new MarkerClickAdapter(this,listener));
	}

	@Override
	public void setOnMarkerDragListener(final MarkerDragListener listener) {
		googleMap.a(new MarkerDragAdapter(this,listener));
	}

	@Override
	public GeoPoint pointToGeo(Point pt) {
		LatLng latLng = googleMap.f().a(pt);
		return toGeoPoint(latLng);
	}

	@Override
	public View a(com.google.android.gms.maps.model.f mk) {
		// Both info-window callbacks resolve the map marker to its TopicMarker from the object and
		// its position.
		TopicMarker marker = findMatchingMarker(mk,
				toGeoPoint(mk.b()));
		return createCustomInfoContents(marker);
	}

	@Override
	public View b(com.google.android.gms.maps.model.f mk) {
		TopicMarker marker = findMatchingMarker(mk,
				toGeoPoint(mk.b()));
		return createInfoWindow(marker);
	}

	@Override
	public void setMyLocationEnabled(boolean locationEnabled) {
		googleMap.e().c(locationEnabled);
	}

	@Override
	public Point toPoint(GeoPoint geoPoint) {
		return googleMap.f().a(toLatLng(geoPoint));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		googleMap.d();
	}

	@Override
	public Bounds getVisibleBounds() {
		// Taken from the current projection, so the result changes with every camera move.
		LatLngBounds bounds = googleMap.f().a().f;
		GeoPoint sw = new GeoPoint();
		sw.setLongitude(bounds.b.c);
		sw.setLatitude(bounds.b.b);
		GeoPoint ne = new GeoPoint();
		ne.setLongitude(bounds.c.c);
		ne.setLatitude(bounds.c.b);
		return new Bounds(sw, ne);
	}

	@Override
	public int getMapWidth() {
		// Cached once non-zero. Later size changes of rootView are not picked up.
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
		// Longitude span divided by map width. Example: 0.5 degrees over 1000 px gives 0.0005. A
		// width of 0 yields Infinity or NaN.
		LatLng nl = googleMap.f().a().f.c;
		LatLng sw = googleMap.f().a().f.b;
		return Math.abs(nl.c - sw.c) / getMapWidth();
	}

	@Override
	public double getMinZoom() {
		return googleMap.c();
	}

	@Override
	public double getMaxZoom() {
		return googleMap.b();
	}

}
