// Stand-in for the Mapbox telemetry location engine (a device: the phone's location provider).
// It holds the last fix; a test or a try sets it with setLastLocation, which reaches the listeners
// as a new fix would.
package com.mapbox.services.android.telemetry.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationEngine {

    private Location lastLocation;
    private final List<LocationEngineListener> listeners = new ArrayList<>();

    /**
     * Gives only the fix last passed to setLastLocation, null before one, whereas Mapbox's engines
     * ask the device's location provider.
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(Location location) {
        lastLocation = location;
        for (LocationEngineListener listener : new ArrayList<>(listeners)) {
            listener.onLocationChanged(location);
        }
    }

    public void addLocationEngineListener(LocationEngineListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLocationEngineListener(LocationEngineListener listener) {
        listeners.remove(listener);
    }
}
