// Stand-in for Google Play services' GoogleMap (maps SDK v2). Not a renderer: it keeps the camera, the
// markers and ground overlays in memory, projects through Projection, tells the camera listener of every
// move (posted to the main looper, as the SDK does after a frame), and shows a marker's info window view
// inside the map view at the marker's place.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    final ViewGroup view;
    final Handler handler = new Handler(Looper.getMainLooper());
    final UiSettings uiSettings = new UiSettings();
    /** Markers and ground overlays now on the map. */
    public final List<Object> shapes = new ArrayList<Object>();
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    boolean myLocationEnabled;
    InfoWindowAdapter infoWindowAdapter;
    OnCameraChangeListener cameraChangeListener;
    OnInfoWindowClickListener infoWindowClickListener;
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;
    OnMarkerDragListener markerDragListener;
    Marker infoMarker;
    View infoWindow;

    public GoogleMap(ViewGroup view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public float getMinZoomLevel() {
        return 2f;
    }

    public float getMaxZoomLevel() {
        return 21f;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), update.position.zoom));
        final CameraPosition position = new CameraPosition(update.position.target, zoom);
        camera = position;
        placeInfoWindow();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        shapes.add(marker);
        return marker;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(this, options);
        shapes.add(overlay);
        return overlay;
    }

    public void clear() {
        shapes.clear();
        hideInfoWindow();
    }

    /** Called by Marker.remove and GroundOverlay.remove. */
    public void remove(Object shape) {
        shapes.remove(shape);
        if (shape != null && shape == infoMarker) {
            hideInfoWindow();
        }
    }

    void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow);
        }
        infoMarker = null;
        infoWindow = null;
    }

    /** Called by Marker.showInfoWindow: the adapter's window, else its contents, shown at the marker. */
    public void showInfoWindow(Marker marker) {
        hideInfoWindow();
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window != null) {
            infoMarker = marker;
            infoWindow = window;
            view.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            placeInfoWindow();
        }
    }

    private void placeInfoWindow() {
        if (infoWindow != null) {
            Point point = getProjection().toScreenLocation(infoMarker.getPosition());
            infoWindow.measure(0, 0);
            infoWindow.setX(point.x - infoWindow.getMeasuredWidth() / 2f);
            infoWindow.setY(point.y - infoWindow.getMeasuredHeight());
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }
}
