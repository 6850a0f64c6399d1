// Stand-in for Google Play services' GoogleMap (maps SDK v2). Not a renderer: it hands the camera, the markers
// and ground overlays and the info window on to the in-memory map of its view (mapmodel.MapModel), which
// projects, draws and tells the camera listener of every move after a frame.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import mapmodel.MapModel;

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

    public final MapModel model;
    final UiSettings uiSettings = new UiSettings();
    InfoWindowAdapter infoWindowAdapter;
    OnCameraChangeListener cameraChangeListener;

    public GoogleMap(MapModel model) {
        this.model = model;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(model.camera());
    }

    public float getMinZoomLevel() {
        return 2f;
    }

    public float getMaxZoomLevel() {
        return 21f;
    }

    /**
     * This does nothing here, while the library draws the my-location layer and throws
     * SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), update.position.zoom));
        final CameraPosition position = new CameraPosition(update.position.target, zoom);
        model.moveCamera(position.target.latitude, position.target.longitude, zoom, new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        return model.add(new Marker(this, options));
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return model.add(new GroundOverlay(this, options));
    }

    public void clear() {
        model.clear();
    }

    /** Called by Marker.showInfoWindow: the adapter's window, else its contents, shown at the marker. */
    public void showInfoWindow(Marker marker) {
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        model.showInfoWindow(marker, window);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /**
     * This and the next three setters drop their listener, so info-window clicks, map taps, marker
     * taps and drags are never reported, unlike the library.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }
}
