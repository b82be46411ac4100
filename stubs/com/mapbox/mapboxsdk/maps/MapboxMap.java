// Stand-in for the Mapbox SDK's MapboxMap (com.mapbox.mapboxsdk.maps, a map renderer). Nothing is
// drawn: it keeps the camera, markers, polylines, my-location and tracking settings as state, and
// passes the location engine's fixes to the my-location listener while my-location is on.
package com.mapbox.mapboxsdk.maps;

import android.location.Location;
import android.view.View;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {

    private final MapView mapView;
    private final LocationEngine locationEngine = Mapbox.getLocationEngine();
    private final TrackingSettings trackingSettings = new TrackingSettings();
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private boolean myLocationEnabled;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnCameraChangeListener cameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;

    private final LocationEngineListener engineListener = new LocationEngineListener() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!myLocationEnabled) return;
            if (location != null && trackingSettings.getMyLocationTrackingMode() != 0) {
                moveTo(new CameraPosition.Builder(cameraPosition)
                        .target(new LatLng(location.getLatitude(), location.getLongitude())).build());
            }
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
        }
    };

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        locationEngine.addLocationEngineListener(engineListener);
    }

    void onDestroy() {
        locationEngine.removeLocationEngineListener(engineListener);
    }

    /** Width of the map view in pixels. */
    public int getWidth() {
        return mapView.getWidth();
    }

    /** Height of the map view in pixels. */
    public int getHeight() {
        return mapView.getHeight();
    }

    // Location

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public Location getMyLocation() {
        return myLocationEnabled ? locationEngine.getLastLocation() : null;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public TrackingSettings getTrackingSettings() {
        return trackingSettings;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // Camera

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(CameraPosition position) {
        moveTo(position);
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.getCameraPosition(this));
    }

    /**
     * The camera jumps at once here and the listener hears one change, while the SDK animates the
     * move over time.
     */
    public void easeCamera(CameraUpdate update) {
        moveTo(update.getCameraPosition(this));
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    private void moveTo(CameraPosition position) {
        cameraPosition = position;
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(position);
        }
    }

    // Annotations

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        marker.setMapboxMap(this);
        markers.add(marker);
        return marker;
    }

    public List<Marker> addMarkers(List<MarkerOptions> optionsList) {
        List<Marker> added = new ArrayList<>();
        for (MarkerOptions options : optionsList) {
            added.add(addMarker(options));
        }
        return added;
    }

    /** A copy, so callers may remove markers while walking it. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void removeMarker(Marker marker) {
        removeAnnotation(marker);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polyline.setMapboxMap(this);
        polylines.add(polyline);
        return polyline;
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void removeAnnotation(Annotation annotation) {
        markers.remove(annotation);
        polylines.remove(annotation);
        annotation.setMapboxMap(null);
    }

    public void removeAnnotations() {
        for (Marker marker : getMarkers()) {
            removeAnnotation(marker);
        }
        for (Polyline polyline : getPolylines()) {
            removeAnnotation(polyline);
        }
    }

    /**
     * The adapter is only stored and nothing here ever calls it, while the SDK asks it for a view
     * when a marker's info window opens.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
    }
}
