// Stand-in for the Mapbox Android SDK's entry point (com.mapbox.mapboxsdk.Mapbox, a map renderer):
// keeps the access token and hands out the location engine, one per application.
package com.mapbox.mapboxsdk;

import android.content.Context;

import com.mapbox.services.android.telemetry.location.LocationEngine;

public final class Mapbox {

    private static Mapbox instance;

    private final Context context;
    private final String accessToken;
    private final LocationEngine locationEngine = new LocationEngine();

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new Mapbox(appContext, accessToken);
        }
        return instance;
    }

    public static synchronized LocationEngine getLocationEngine() {
        if (instance == null) {
            instance = new Mapbox(null, null);
        }
        return instance.locationEngine;
    }

    public static String getAccessToken() {
        return instance == null ? null : instance.accessToken;
    }
}
