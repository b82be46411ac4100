// Stand-in for the Mapbox SDK's TrackingSettings (com.mapbox.mapboxsdk.maps): whether the camera
// follows the user's location (0 none, 4 follow) and bearing (0 none, 4 compass).
package com.mapbox.mapboxsdk.maps;

public final class TrackingSettings {

    private int myLocationTrackingMode;
    private int myBearingTrackingMode;
    private boolean dismissAllTrackingOnGesture = true;

    public int getMyLocationTrackingMode() {
        return myLocationTrackingMode;
    }

    public void setMyLocationTrackingMode(int mode) {
        myLocationTrackingMode = mode;
    }

    public int getMyBearingTrackingMode() {
        return myBearingTrackingMode;
    }

    public void setMyBearingTrackingMode(int mode) {
        myBearingTrackingMode = mode;
    }

    public boolean isDismissAllTrackingOnGesture() {
        return dismissAllTrackingOnGesture;
    }

    public void setDismissAllTrackingOnGesture(boolean dismiss) {
        dismissAllTrackingOnGesture = dismiss;
    }
}
