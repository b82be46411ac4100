// Stand-in for the Mapbox SDK's Annotation (com.mapbox.mapboxsdk.annotations): something drawn on a map.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public abstract class Annotation {

    private MapboxMap mapboxMap;

    public void setMapboxMap(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    /** Takes this annotation off the map it was added to. */
    public void remove() {
        if (mapboxMap != null) {
            mapboxMap.removeAnnotation(this);
        }
    }
}
