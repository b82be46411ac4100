// Stand-in for the Mapbox SDK's CameraUpdateFactory (com.mapbox.mapboxsdk.camera). Fitting bounds
// centres the camera on them and picks the zoom at which they fill the map view less its padding
// (web-mercator, 512 px world at zoom 0), as a renderer would.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class CameraUpdateFactory {

    private static final double MAX_ZOOM = 22;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(final double zoom) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                return new CameraPosition.Builder(mapboxMap.getCameraPosition()).zoom(zoom).build();
            }
        };
    }

    public static CameraUpdate bearingTo(final double bearing) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                return new CameraPosition.Builder(mapboxMap.getCameraPosition()).bearing(bearing).build();
            }
        };
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBounds(bounds, padding, padding, padding, padding);
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int paddingLeft, final int paddingTop,
                                               final int paddingRight, final int paddingBottom) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                CameraPosition current = mapboxMap.getCameraPosition();
                double width = mapboxMap.getWidth() - paddingLeft - paddingRight;
                double height = mapboxMap.getHeight() - paddingTop - paddingBottom;
                double zoom = current.zoom;
                if (width > 0 && height > 0) {
                    double lngFraction = (bounds.getLonEast() - bounds.getLonWest()) / 360;
                    double latFraction = (mercatorY(bounds.getLatNorth()) - mercatorY(bounds.getLatSouth())) / (2 * Math.PI);
                    double zoomX = lngFraction > 0 ? log2(width / (512 * lngFraction)) : MAX_ZOOM;
                    double zoomY = latFraction > 0 ? log2(height / (512 * latFraction)) : MAX_ZOOM;
                    zoom = Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
                }
                return new CameraPosition(bounds.getCenter(), zoom, 0, 0);
            }
        };
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
