// Stand-in for the Mapbox SDK's UiSettings (com.mapbox.mapboxsdk.maps): the map's on-screen ornaments.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {

    private boolean logoEnabled = true;

    public void setLogoEnabled(boolean enabled) {
        logoEnabled = enabled;
    }

    public boolean isLogoEnabled() {
        return logoEnabled;
    }
}
