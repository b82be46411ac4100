/*
 * Positions a Mapbox map over one campus once the map is ready. When the campus's north bound is
 * NaN, the camera is centred on the campus at a fixed zoom of 13 with tilt 0. Otherwise the camera
 * is fitted to a box spanning the campus's four bounds, with 50 pixels of padding.
 */
package com.valtevo.lostoncampus.map;

import timber.log.Timber;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;

public class CampusMapCallback implements OnMapReadyCallback {
    private Campus campus;

    public CampusMapCallback(Campus campus) {
        this.campus = campus;
    }

    /**
     * The north and south bounds are placed at the centre longitude, the east and west bounds at
     * the centre latitude, and the centre point is added too, so the box reaches all four edges.
     */
    private LatLngBounds boundsFor(Campus campus) {
        return new LatLngBounds.Builder()
                .include(new LatLng(campus.getNorthBounds(), campus.getLongitude()))
                .include(new LatLng(campus.getSouthBounds(), campus.getLongitude()))
                .include(new LatLng(campus.getLatitude(), campus.getEastBounds()))
                .include(new LatLng(campus.getLatitude(), campus.getWestBounds()))
                .include(campusLatLng(campus))
                .build();
    }

    private CameraPosition cameraFor(Campus campus) {
        return new CameraPosition.Builder()
                .target(campusLatLng(campus)).tilt(0).zoom(zoomFor(campus)).build();
    }
    private LatLng campusLatLng(Campus campus) {
        LatLng ll = new LatLng();
        Timber.d("LOC-CAMPUS", "Campus: " + campus.getId());
        ll.setLatitude(campus.getLatitude());
        ll.setLongitude(campus.getLongitude());
        return ll;
    }

    /**
     * Ignores the campus and returns 13 for every campus.
     */
    private double zoomFor(Campus campus) {
        return 13;
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        Timber.d("LOC-CAMPUS", "Load Campus: " + campus.getId());
        Timber.d("LOC-MAPTRACK", "Loading Campus");

        // Only the north bound is tested for NaN. When it is a number, the other three bounds are
        // used without a check.
        if(Double.isNaN(campus.getNorthBounds())) {
            mapboxMap.setCameraPosition(cameraFor(campus));
        } else {
            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsFor(campus), 50));
            Timber.d("LOC-CAMPUS", "Adding center markers");
        }



    }

}
