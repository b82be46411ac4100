/*
 * Gives Mapbox a custom info window view for each marker, built from the marker and its numeric
 * id.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.view.View;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Builds the info window of a place marker. Markers carry their POI id in the snippet.
 */
public class MarkerInfoWindowAdapter implements MapboxMap.InfoWindowAdapter {

    private Context context;

    public MarkerInfoWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // The snippet must parse as a decimal long, or Long.parseLong throws when the window
        // opens.
        return new MarkerInfoView(context, marker, Long.parseLong(marker.getSnippet()));
    }
}
