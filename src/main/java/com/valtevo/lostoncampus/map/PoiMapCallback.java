/*
 * Frames a Mapbox map around one POI and the user's location, then shows the user on the map.
 * onMapReady eases the camera to the bounds of both points with 125 pixels of padding. It then
 * sets the bearing tracking mode to 4 and enables the my-location layer.
 */
package com.valtevo.lostoncampus.map;

import timber.log.Timber;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;

public class PoiMapCallback implements OnMapReadyCallback {

    private POI poi;
    private LatLng userLocation;

    /**
     * userLocation may be null, in which case the camera frames the POI alone.
     */
    public PoiMapCallback(POI poi, LatLng userLocation) {
        this.poi = poi;
        this.userLocation = userLocation;
    }

    private LatLngBounds boundsFor(POI poi) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder()
                .include(new LatLng(poi.getLatitude(), poi.getLongitude()));
        // Without a user location, the bounds collapse to the POI's single point, given twice
        // because the builder needs at least two points.
        builder.include(userLocation != null ? userLocation : new LatLng(poi.getLatitude(), poi.getLongitude()));

        return builder.build();
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        Timber.d("LOC-MAPTRACK", "Loading user");
        mapboxMap.easeCamera(CameraUpdateFactory.newLatLngBounds(boundsFor(poi), 125));
        mapboxMap.getTrackingSettings().setMyBearingTrackingMode(4);
        mapboxMap.setMyLocationEnabled(true);
    }

}
