// Stand-in for the Mapbox SDK's CameraUpdate (com.mapbox.mapboxsdk.camera): a camera move to apply to a map.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {

    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
