/*
 * Puts point-of-interest markers on a Mapbox map once it is ready: either a list of POIs or a
 * single POI, depending on the constructor used. onMapReady reads the user's campus ID from shared
 * preferences and looks the campus up in Realm to get its centre. It then adds the markers and,
 * for a list, eases the camera to fit the markers near that centre. Finally it installs a
 * MarkerInfoWindowAdapter for the markers' info windows.
 */
package com.valtevo.lostoncampus.map;

import timber.log.Timber;

import android.content.Context;
import android.content.SharedPreferences;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.MarkerInfoWindowAdapter;
import com.valtevo.lostoncampus.R;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class MarkerMapCallback implements OnMapReadyCallback {
    private List<POI> pois;
    private POI poi;

    Context context;

    /**
     * Set only by the single-POI constructor. It decides whether onMapReady reads pois or poi.
     */
    boolean singlePoi = false;
    Icon icon;

    private SharedPreferences preferences;

    public MarkerMapCallback(Context context, List pois, Icon icon) {
        this.pois = pois;
        this.icon = icon;
        this.context = context;
        preferences = context.getSharedPreferences(context.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    }

    /**
     * The title is the POI name and the snippet is its ID as decimal text. The icon is applied
     * only when one was given; otherwise the map's default is kept.
     */
    private MarkerOptions markerOptionsFor(POI poi) {
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLngOf(poi))
                .title(poi.getName())
                .snippet(Long.toString(poi.getId()));
        if(icon != null) markerOptions.icon(icon);
        return markerOptions;
    }

    private LatLng latLngOf(POI poi) {
        LatLng ll = new LatLng();
        ll.setLongitude(poi.getLongitude());
        ll.setLatitude(poi.getLatitude());
        return ll;
    }


    public MarkerMapCallback(Context context, POI poi, Icon icon) {
        this.icon = icon;
        this.poi = poi;
        singlePoi = true;
        this.context = context;
        // With a null context, preferences stays null and onMapReady returns before adding
        // anything.
        if(context != null) preferences = context.getSharedPreferences(context.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);

    }

    // Haversine distance in kilometres
    public double distanceKm(LatLng loc1, LatLng loc2) {
        // This is the mean Earth radius in kilometres. Example: two points one degree of latitude
        // apart give c ≈ 0.01745 rad, so d ≈ 111.2 km.
        double R = 6371;
        double dLat = toRadians(loc2.getLatitude() - loc1.getLatitude());
        double dLng = toRadians(loc2.getLongitude() - loc1.getLongitude());
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(toRadians(loc1.getLatitude())) * Math.cos(toRadians(loc2.getLatitude())) *
                        Math.sin(dLng/2) * Math.sin(dLng/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double d = R * c;

        return d;
    }

    private double toRadians(double degree){
        return degree * (Math.PI / 180);
    }


    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        // Without preferences, no markers are added and the camera is untouched.
        if(preferences == null) return;
        Realm realm = Realm.getDefaultInstance();
        // When no campus is stored, the default -1 is looked up. If no campus matches it,
        // campusCenter is null.
        int campusID = preferences.getInt(context.getString(R.string.USER_CAMPUS), -1);
        Campus campus = realm.where(Campus.class).equalTo("id", campusID).findFirst();
        LatLng campusCenter = campus == null ? null : new LatLng(campus.getLatitude(), campus.getLongitude());
        // The coordinates are copied into a LatLng before the Realm is closed, because the managed
        // Campus cannot be read after closing.
        realm.close();

        ArrayList<LatLng> latlngArray = new ArrayList<>();

            if(!singlePoi) {
                ArrayList<MarkerOptions> markers = new ArrayList<MarkerOptions>();
                for(POI poi : pois) {
                    MarkerOptions m = markerOptionsFor(poi);
                    // Every marker is added, but only those within 50 km of the campus centre (all
                    // of them when no campus is stored) are used to frame the camera.
                    if(campusCenter == null || distanceKm(campusCenter, m.getPosition()) <= 50){
                        latlngArray.add(m.getPosition());
                    }

                    markers.add(m);

                }
                mapboxMap.addMarkers(markers);
            } else {
                // A single POI gets its marker but no camera move.
                mapboxMap.addMarker(markerOptionsFor(poi));
            }

            // At least two nearby points are needed to form bounds. With one point or none, the
            // camera stays where it was. Padding is 75 pixels on each side.
            if(!singlePoi && !latlngArray.isEmpty() && latlngArray.size() > 1){
                mapboxMap.easeCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder()
                        .includes(latlngArray)
                        .build(), 75, 75, 75, 75));
            }

            mapboxMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter(context));

            Timber.d("LOC-CAMPUS", "Markers loaded");

    }


}
