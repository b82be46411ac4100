// Stand-in for the Mapbox Android SDK's entry point (com.mapbox.mapboxsdk.Mapbox, a map renderer):
// hands out the location engine, one per application (no token is needed to draw nothing).
package com.mapbox.mapboxsdk;

import android.content.Context;

import com.mapbox.services.android.telemetry.location.LocationEngine;

public final class Mapbox {

    private static Mapbox instance;

    private final Context context;
    private final LocationEngine locationEngine = new LocationEngine();

    private Mapbox(Context context) {
        this.context = context;
    }

    /**
     * The access token is ignored here, while the SDK stores it for the map and its services to
     * use later.
     */
    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new Mapbox(appContext);
        }
        return instance;
    }

    public static synchronized LocationEngine getLocationEngine() {
        if (instance == null) {
            instance = new Mapbox(null);
        }
        return instance.locationEngine;
    }
}
