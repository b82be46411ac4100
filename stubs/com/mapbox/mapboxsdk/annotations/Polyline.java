// Stand-in for the Mapbox SDK's Polyline (com.mapbox.mapboxsdk.annotations): a line drawn on the map.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Annotation {

    private final List<LatLng> points;
    private final int color;
    private final float width;

    /**
     * Fixed at construction; Mapbox lets points, colour and width change later.
     */
    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.getPoints());
        color = options.getColor();
        width = options.getWidth();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
