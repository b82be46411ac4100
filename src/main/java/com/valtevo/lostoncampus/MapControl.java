/*
 * Wraps a Mapbox MapView embedded in a scrolling host screen, letting the host show campuses,
 * places and categories as markers, draw a straight route line from the user to a selected place,
 * switch device location and camera tracking, and resize the map between a short collapsed strip
 * and an expanded height. Most map work is deferred through getMapAsync, and the ready MapboxMap
 * is cached in a field by onViewCreated, enableLocation and setTrackingMode so that synchronous
 * checks can read it. The expansion, GPS and tracking flags are set separately and read together
 * to decide when the location button appears and which icon it shows. The host activity must
 * implement OnPlaceListListener, which hears about expansion changes after each resize layout and
 * about each location fix while my-location is on.
 */
package com.valtevo.lostoncampus;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.Database.Models.Vote;
import com.valtevo.lostoncampus.map.CampusMapCallback;
import com.valtevo.lostoncampus.map.MarkerMapCallback;
import com.valtevo.lostoncampus.map.PoiMapCallback;
import com.valtevo.lostoncampus.common.PermissionUtils;
import com.valtevo.lostoncampus.features.campus_home.CampusHome;

import timber.log.Timber;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnPlaceListListener} interface
 * to handle interaction events.
 */
public class MapControl extends Fragment {

    private FirebaseAnalytics analytics;
    private FloatingActionButton locationFab;
    /**
     * Holds the last straight route line drawn by drawRouteTo or by the my-location listener;
     * clearMap removes it and resets it to null, and a new route replaces it.
     */
    private Polyline routeLine;

    /**
     * Screen name for Firebase Analytics
     */
    private String screenName;

    // Location engine
    LocationEngine locationEngine;
    /**
     * Keeps the listener currently registered on the location engine, so enableLocation can
     * replace it and onDetach can unregister it.
     */
    private LocationEngineListener locationEngineListener;

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String paramOne;
    private String paramTwo;

    /**
     * Null until a getMapAsync callback stores the ready map; isLocationEnabled, the engine
     * listener and the my-location listener read it synchronously, so they see nothing until then.
     */
    private MapboxMap mapboxMap;
    private MapView mapView;

    private Button mapClickButton;

    // Location
    private Location lastLocation;
    private boolean userLocationLoaded = false;
    /**
     * True while the map has its expanded height; setTrackingMode changes the button only when
     * this and gpsEnabled are both true.
     */
    private boolean mapExpanded = false;
    private boolean listOpen = false;
    /**
     * The place the my-location listener draws a route to on each position change; while it is
     * null no route is redrawn.
     */
    private POI selectedPoi;
    /**
     * Keeps the map's OnMyLocationChangeListener installed at most once; onCreate resets it so a
     * recreated fragment installs it again.
     */
    private boolean myLocationListenerAdded = false;
    /**
     * Reflects the last accepted tracking request; the location button's click handler passes its
     * inverse to setTrackingMode.
     */
    private boolean tracking = false;
    /**
     * Set only by the host through setGpsEnabled and never derived from permissions here.
     */
    private boolean gpsEnabled = false;

    private View dropShadowView;
    /**
     * Markers taken off the map by setMarkersHidden(true), waiting to be recreated by
     * setMarkersHidden(false).
     */
    private List<Marker> hiddenMarkers = new ArrayList<>();

    /**
     * Opened when the fragment object is constructed and closed in onDetach; showCampus, showPoi
     * and showCategory query through it, so they must run between those two points.
     */
    Realm realm = Realm.getDefaultInstance();

    /**
     * Set in onAttach and nulled in onDetach, so callbacks that arrive after detach skip notifying
     * the host.
     */
    private OnPlaceListListener listener;

    private SharedPreferences prefs;

    public MapControl() {

    }

    public void setSelectedPoi(POI selectedPoi) {

        this.selectedPoi = selectedPoi;

    }


    public void setTracking(boolean tracking) {

        this.tracking = tracking;

    }

    /**
     * Acts once the map is ready and caches it. Enabling only takes effect when the map is
     * expanded and GPS is flagged on; otherwise neither the tracking flag nor the button changes.
     * Disabling always resets the location tracking mode and the flag, but updates the button only
     * when expanded with GPS on.
     */
    public void setTrackingMode(boolean track) {

        Timber.d("LOC-MAPTRACK", "Tracking mode entered");

        // Before onViewCreated has created the map view there is nothing to act on, so the request
        // is dropped rather than queued.
        if (this.mapView == null) return;

        Timber.d("LOC-MAPTRACK", "Tracking mode: " + track);

        mapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(MapboxMap mapboxMap) {

                if (track) {

                    MapControl.this.mapboxMap = mapboxMap;
                    Timber.d("LOC-MAPTRACK", "Track enabled, location enabled: " + MapControl.this.mapboxMap.isMyLocationEnabled());

                    if (mapExpanded && getGpsEnabled()) {

                        // Keeps tracking active when the user pans or zooms, so only the button
                        // ends it.
                        mapboxMap.getTrackingSettings().setDismissAllTrackingOnGesture(false);
                        mapboxMap.getTrackingSettings().setMyBearingTrackingMode(4);
                        mapboxMap.getTrackingSettings().setMyLocationTrackingMode(4);
                        setTracking(true);
                        mapboxMap.easeCamera(CameraUpdateFactory.zoomTo(18));

                        // Listener removes itself after the first camera change
                        mapboxMap.setOnCameraChangeListener(new MapboxMap.OnCameraChangeListener() {
                            @Override
                            public void onCameraChange(CameraPosition position) {
                                if (mapboxMap.getTrackingSettings().getMyLocationTrackingMode() == 4) {
                                    double zoom = position.zoom;
                                }
                                mapboxMap.setOnCameraChangeListener(null);
                            }
                        });

                        // While tracking, the button shows the disabled-location icon, marking
                        // that a tap turns tracking off.
                        if (locationFab != null) {

                            locationFab.setVisibility(View.VISIBLE);

                            if (getContext() != null && getContext().getDrawable(R.drawable.ic_location_disabled_24dp) != null) {
                                locationFab.setImageDrawable(getContext().getDrawable(R.drawable.ic_location_disabled_24dp));
                            }
                        }
                    }

                } else {

                    Timber.d("LOC-MAPTRACK", "Track was false :(");
                    mapboxMap.getTrackingSettings().setMyLocationTrackingMode(0);
                    setTracking(false);
                    if (mapExpanded && getGpsEnabled()) {
                        if (locationFab != null) {

                            locationFab.setVisibility(View.VISIBLE);

                            // The my-location icon is applied only when the drawable resolves, and
                            // loadUserMarker is skipped along with it when it does not.
                            if (getContext() != null && getContext().getDrawable(R.drawable.ic_my_location_24dp) != null) {
                                locationFab.setImageDrawable(getContext().getDrawable(R.drawable.ic_my_location_24dp));
                                // Passes the last fix and the selected place to PoiMapCallback
                                // once tracking is off.
                                loadUserMarker();
                            }
                        }
                    }
                }
            }
        });
    }

    public void setFabVisible(boolean visible) {

        if (locationFab == null) return;

        if (visible) {
            locationFab.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no layout space.
            locationFab.setVisibility(View.GONE);
        }
    }


    /**
     * Hiding takes the markers off the map and keeps them; showing puts the kept ones back.
     */
    public void setMarkersHidden(final boolean hidden) {

        // Repeated hides keep adding to hiddenMarkers. Showing builds new markers from each kept
        // marker's position, title, snippet and icon, so only those four properties carry over to
        // the re-added markers.
        mapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                if (hidden) {
                    for (Marker marker : mapboxMap.getMarkers()) {
                        hiddenMarkers.add(marker);
                        mapboxMap.removeMarker(marker);
                    }
                } else {
                    for (Marker marker : hiddenMarkers) {
                        mapboxMap.addMarker(new MarkerOptions().position(marker.getPosition()).title(marker.getTitle())
                                .snippet(marker.getSnippet()).icon(marker.getIcon()));
                    }
                    // Cleared after re-adding, so a later show does not add the same markers a
                    // second time.
                    hiddenMarkers.clear();
                }
            }
        });
    }

    /**
     * Turns the map back to face north.
     */
    public void resetCompass(final boolean animate) {

        mapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                // easeCamera animates the turn to north, while moveCamera applies it in one step.
                if (animate) {
                    mapboxMap.easeCamera(CameraUpdateFactory.bearingTo(0));
                } else {
                    mapboxMap.moveCamera(CameraUpdateFactory.bearingTo(0));
                }
            }
        });
    }

    public void setMyLocationEnabled(final boolean locationEnabled) {

        mapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                mapboxMap.setMyLocationEnabled(locationEnabled);
            }
        });
    }

    /**
     * When enabling without permission, this only asks for it with request code 0, and location is
     * switched on later by onRequestPermissionsResult if the grant succeeds. Disabling needs no
     * permission check and goes straight to enableLocation(false).
     */
    public void toggleGps(boolean enableLocation) {

        Timber.d("LOC-MAP", "B - Toggle enableGPS = " + enableLocation);
        if (enableLocation) {
            // Check if permissions are enabled and if not request
            if (!hasLocationPermission()) {

                Timber.d("LOC-MAP", "C - Request Permission");

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.READ_PHONE_STATE},
                        0);
            } else {

                Timber.d("LOC-MAP", "D - Enable Location True");
                enableLocation(true);
            }
        } else {
            Timber.d("LOC-MAP", "E - Enable Location False");
            enableLocation(false);
        }
    }


    /**
     * Determine if the user has permission to enable
     * location.
     *
     * @return true if user can share location
     */
    public boolean hasLocationPermission() {

        Timber.d("LOC-MAP", "M - Checking Permissions");

        // Returns false only when both coarse and fine location are denied; either one granted
        // counts as permission.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Timber.d("LOC-MAP", "Location Permissions Not Granted Yet.  Try again after requesting.");
            return false;
        }

        Timber.d("LOC-MAP", "N - Permission True");

        return true;
    }

    /**
     * Does nothing unless both a stored fix and an engine fix exist. The line itself starts at the
     * map's own my-location fix, and the ready callback returns early when my-location is off on
     * the map.
     */
    public void drawRouteTo(final POI poi) {

        if (lastLocation != null && locationEngine.getLastLocation() != null) {

            mapView.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(MapboxMap mapboxMap) {

                    if (!mapboxMap.isMyLocationEnabled()) return;

                    final Location usrLocation = mapboxMap.getMyLocation();

                    LatLng userLocation = new LatLng(usrLocation.getLatitude(), usrLocation.getLongitude());
                    LatLng poiLocation = new LatLng(poi.getLatitude(), poi.getLongitude());
                    LatLng[] latLngs = new LatLng[2];
                    latLngs[0] = userLocation;
                    latLngs[1] = poiLocation;

                    // removeAnnotations clears every marker and polyline, including the previous
                    // route, so the place marker is put back before the new line is added.
                    mapboxMap.removeAnnotations();
                    showPoiMarker(poi);

                    // A two-point polyline is a straight segment from the user to the place, not a
                    // path along streets.
                    PolylineOptions options = new PolylineOptions().add(latLngs)
                            .color(Color.parseColor("#3887be")).width(5);
                    routeLine = mapboxMap.addPolyline(options);
                }
            });
        }
    }

    /**
     * Enabling seeds lastLocation, registers a fresh engine listener, and turns on my-location and
     * bearing tracking, either on the cached map or, when none is cached yet, once the map is
     * ready. Disabling turns both off the same way; the engine listener stays registered until
     * onDetach.
     */
    public void enableLocation(boolean enabled) {

        Timber.d("LOC-MAP", "Location enabled: " + enabled);
        Timber.d("LOC-MAP", "Location enabled past check: " + enabled);

        Timber.d("LOC-MAP", "EnableLoc A");

        if (enabled) {

            Timber.d("LOC-MAP", "EnableLoc B");

            // Seeds lastLocation from the engine, so distanceTo and loadUserMarker have a value
            // before the first update arrives.
            lastLocation = locationEngine.getLastLocation();
            // The listener of an earlier call is replaced, so each fix reaches the host once.
            locationEngine.removeLocationEngineListener(locationEngineListener);
            locationEngine.addLocationEngineListener(locationEngineListener = new LocationEngineListener() {
                @Override
                public void onConnected() {
                }

                @Override
                public void onLocationChanged(Location location) {
                    lastLocation = location;

                    // The host only hears about fixes while the map is cached with my-location on
                    // and the fragment is still attached.
                    if (mapboxMap != null && mapboxMap.isMyLocationEnabled() && listener != null) {
                        listener.onLocationUpdated();
                    }
                }
            });

            Timber.d("LOC-MAP", "Location set true");

            if (mapboxMap != null) {

                Timber.d("LOC-MAP", "EnableLoc C");

                mapboxMap.setMyLocationEnabled(true);
                mapboxMap.getTrackingSettings().setMyBearingTrackingMode(4);

                // myLocationListenerAdded keeps a single route-redraw listener on the map across
                // repeated enable calls.
                if (!myLocationListenerAdded && locationEngine != null) {

                    mapboxMap.setOnMyLocationChangeListener(createLocationListener());
                    myLocationListenerAdded = true;
                }

            } else {

                Timber.d("LOC-MAP", "EnableLoc D");
                // With no cached map yet, enabling waits for the ready map and caches it there, so
                // later calls take the direct branch.
                mapView.getMapAsync(new OnMapReadyCallback() {

                    @Override
                    public void onMapReady(MapboxMap mapboxMap) {
                        MapControl.this.mapboxMap = mapboxMap;
                        MapControl.this.mapboxMap.setMyLocationEnabled(true);
                        MapControl.this.mapboxMap.getTrackingSettings().setMyBearingTrackingMode(4);

                        if (!myLocationListenerAdded) {

                            MapControl.this.mapboxMap.setOnMyLocationChangeListener(createLocationListener());
                            myLocationListenerAdded = true;
                        }
                    }
                });
            }

        } else {

            Timber.d("LOC-MAP", "Location set false");

            Timber.d("LOC-MAP", "EnableLoc E");

            // Disabling on the cached map also resets bearing tracking, so the camera no longer
            // follows the user's heading.
            if (mapboxMap != null) {

                Timber.d("LOC-MAP", "EnableLoc F");

                mapboxMap.setMyLocationEnabled(false);
                mapboxMap.getTrackingSettings().setMyBearingTrackingMode(0);
            } else {

                Timber.d("LOC-MAP", "EnableLoc G");

                mapView.getMapAsync(new OnMapReadyCallback() {

                    @Override
                    public void onMapReady(MapboxMap mapboxMap) {
                        MapControl.this.mapboxMap = mapboxMap;
                        MapControl.this.mapboxMap.setMyLocationEnabled(false);
                        MapControl.this.mapboxMap.getTrackingSettings().setMyBearingTrackingMode(0);
                    }
                });
            }
        }
    }

    /**
     * Returns the haversine great-circle distance in kilometres from the latest fix (the engine's
     * last location when none is stored) to the destination, so one of the two sources must have a
     * fix. Example: a destination one degree of latitude north on the same meridian gives
     * latDistance 0.017453 rad, a = sin²(0.0087266) ≈ 7.615e-5, c ≈ 0.017453, and distance ≈ 6371
     * × 0.017453 ≈ 111.2 km.
     */
    public double distanceTo(LatLng destination) {

        Location location = lastLocation;

        if (location == null) {
            location = locationEngine.getLastLocation();
        }

        LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());

        final int R = 6371; // Radius of the earth in km

        double latDistance = toRadians(destination.getLatitude() - currentLocation.getLatitude());
        double lonDistance = toRadians(destination.getLongitude() - currentLocation.getLongitude());
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(toRadians(currentLocation.getLatitude())) * Math.cos(toRadians(destination.getLatitude()))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        // c is the central angle in radians between the two points; multiplying by the earth
        // radius turns it into kilometres.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = R * c * 1;

        return distance;
    }

    /**
     * Example: 180 degrees gives π, and 90 degrees gives π/2.
     */
    private double toRadians(double deg) {
        return deg * (Math.PI / 180);
    }

    /**
     * The same orange marker icon is used by showPoi, showPoiMarker and showCategory.
     */
    public Icon createMarkerIcon() {

        IconFactory iconFactory = IconFactory.getInstance(getContext());

        return iconFactory.fromResource(R.drawable.marker_medium_orange);
    }

    public boolean getGpsEnabled() {

        return gpsEnabled;
    }

    /**
     * Redraws the straight route on each map location change while a place is selected. The outer
     * check reads the cached mapboxMap, so the listener must be installed only after that field is
     * set, as both paths in enableLocation do.
     */
    public MapboxMap.OnMyLocationChangeListener createLocationListener() {

        return new MapboxMap.OnMyLocationChangeListener() {

            @Override
            public void onMyLocationChange(@Nullable final Location newLocation) {
                // TODO: Reduce processing and only update polyline when location changes
                // by a certain parameter
                if (selectedPoi != null && mapboxMap.isMyLocationEnabled()) {

                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(MapboxMap mapboxMap) {

                            // Rechecked inside the callback because my-location may be switched
                            // off between the change and this callback; a null fix is also ignored
                            // here.
                            if (!mapboxMap.isMyLocationEnabled()) return;

                            if (newLocation == null) return;

                            LatLng userLocation = new LatLng(newLocation.getLatitude(), newLocation.getLongitude());
                            LatLng poiLocation = new LatLng(selectedPoi.getLatitude(), selectedPoi.getLongitude());
                            LatLng[] latLngs = new LatLng[2];
                            latLngs[0] = userLocation;
                            latLngs[1] = poiLocation;

                            mapboxMap.removeAnnotations();
                            showPoiMarker(selectedPoi);

                            PolylineOptions options = new PolylineOptions().add(latLngs)
                                    .color(Color.parseColor("#3887be")).width(5);
                            routeLine = mapboxMap.addPolyline(options);
                        }
                    });
                }
            }
        };
    }

    /**
     * Returns null unless the engine exists and both location and phone-state permissions are
     * held.
     */
    public Location getLastKnownLocation() {

        if (locationEngine != null && PermissionUtils.hasLocationPermission(getActivity())
                && PermissionUtils.hasPhoneStatePermission(getActivity())) {

            return locationEngine.getLastLocation();
        }

        return null;
    }

    public POI getSelectedPoi() {

        return selectedPoi;
    }

    public boolean getTracking() {
        return tracking;
    }

    /**
     * Each vote whose type is the literal App\Place (the Java string holds one backslash) and
     * whose id is not -1 is treated as a place id and looked up; votes with no matching place are
     * skipped. Opens its own Realm instance and closes it before returning.
     */
    public ArrayList<POI> getVotedPois() {

        Realm realm = Realm.getDefaultInstance();
        ArrayList<Vote> votes = getVotes();
        ArrayList<POI> favourites = new ArrayList<>();

        for (Vote vote : votes) {

            int voteId = vote.getId();

            if (voteId != -1 && vote.getVoteType() != null && vote.getVoteType().equals("App\\Place")) {

                POI poi = realm.where(POI.class).equalTo("id", voteId).findFirst();

                if (poi != null) {
                    favourites.add(poi);
                }
            }
        }

        realm.close();
        return favourites;
    }

    /**
     * Copies every stored vote into a plain list, then closes its own Realm instance.
     */
    public ArrayList<Vote> getVotes() {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<Vote> votes = realm.where(Vote.class).findAll();

        ArrayList <Vote> favourites = new ArrayList<>();

        for (int i = 0; i < votes.size(); i++) {

            favourites.add(votes.get(i));
        }

        realm.close();
        return favourites;
    }

    public boolean getMapExpanded() {

        return mapExpanded;
    }

    /**
     * Check if location is currently enabled
     *
     * @return true if location is not null and is enabled
     */
    public boolean isLocationEnabled() {

        // Returns false until a getMapAsync callback has cached the map.
        if (mapboxMap != null) {
            return mapboxMap.isMyLocationEnabled();
        }

        Timber.d("LOC-MAP", "Hmm it is null");

        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast assumes the host layout contains scrollViewMain.
        final ScrollView scrollView = (ScrollView) getActivity().findViewById(R.id.scrollViewMain);

        Timber.d("LOC-SCROLL", "Scroll View: " + scrollView);

        // This runs after onViewCreated, and a view holds one touch listener, so this one replaces
        // the listener set there.
        mapView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Disallow parent intercepting touch
                        // when event is ACTION_MOVE event
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        // User is released touch
                        // Enable parent to intercept touch
                        // events
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Every event is still forwarded to the map view, so it keeps panning and zooming
                // whatever the parent scroll view does.
                return mapView.onTouchEvent(event);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the interface fails at once rather than on the first
        // callback.
        if (context instanceof OnPlaceListListener) {
            listener = (OnPlaceListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPlaceListListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString(ARG_PARAM1);
            paramTwo = getArguments().getString(ARG_PARAM2);
        }

        // Reset on each creation so the map redraw listener is installed again on the new map.
        myLocationListenerAdded = false;

        prefs = getContext().getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);

        // Location engine
        locationEngine = Mapbox.getLocationEngine();
        tracking = false;

        // ************ Analytics

        analytics = ((LocApplication) getActivity().getApplication()).getAnalytics();
        screenName = "Map";

        // ************
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_map_control, container, false);
    }

    /**
     * The MapView needs each fragment lifecycle event forwarded to it; these overrides pass them
     * on whenever the view exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (realm != null) {

            realm.close();
        }

        // Unregistering stops engine fixes from reaching this fragment after detach.
        locationEngine.removeLocationEngineListener(locationEngineListener);
        listener = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // grantResults[0] is the first permission in the request, which is coarse location
                // in toggleGps's order; the other results are not checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Timber.d("LOC-MAP", "K - Permission Granted");

                    enableLocation(true);
                } else {
                    Timber.d("LOC-MAP", "L - No Permission");
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * onStart and onStop call the map view without a null check and rely on onViewCreated having
     * already created it.
     */
    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dropShadowView = view.findViewById(R.id.viewMapDropShadow);
        locationFab = (FloatingActionButton) view.findViewById(R.id.location_toggle_fab);
        locationFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setTrackingMode(!getTracking());
            }
        });

        // TODO: Move listeners out of onViewCreated

        locationFab.setVisibility(View.GONE);

        // Asks for phone state with request code 1; onRequestPermissionsResult only acts on code
        // 0.
        requestPhonePermission();

        // Finally, we show the map :)
        mapView = (MapView) view.findViewById(R.id.mapViewMain);

        // mapView.onCreate has to run before other MapView calls such as getMapAsync below.
        mapView.onCreate(savedInstanceState);

        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // Consumes every touch until onActivityCreated replaces this listener.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });


        // The first cache of the map; it also hides the Mapbox logo.
        mapView.getMapAsync(new OnMapReadyCallback() {


            @Override
            public void onMapReady(MapboxMap mapboxMap) {

                MapControl.this.mapboxMap = mapboxMap;

                mapboxMap.getUiSettings().setLogoEnabled(false);
            }
        });

        // This button covers the collapsed map, and a tap on it expands the map.
        mapClickButton = view.findViewById(R.id.btnMapClicker);
        mapClickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMapClicked(v);
            }
        });
    }

    /**
     * Returns silently when no campus has that id, leaving the map unchanged.
     */
    public void showCampus(int campusId) {

        Timber.d("LOC-CAMPUS", "Control ID: " + campusId);

        Campus campus = realm.where(Campus.class).equalTo("id", campusId).findFirst();

        if (campus == null) return;

        Timber.d("LOC-CAMPUS", "Control Campus: " + campus.getId());

        mapView.getMapAsync(new CampusMapCallback(campus));
    }

    private void requestPhonePermission() {

        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
    }

    public void onLocationToggled(boolean enabled) {

        if (enabled) {

            toggleGps(enabled);

        } else {

            toggleGps(enabled);
        }
    }

    public void showPoi(long placeId) {

        // location is null when no place has that id, and it is passed on to MarkerMapCallback as
        // is.
        POI location = realm.where(POI.class).equalTo("id", placeId).findFirst();

        Icon icon = createMarkerIcon();

        mapView.getMapAsync(new MarkerMapCallback(getActivity(), location, icon));
    }

    public void showPoiMarker(POI poi) {

        Icon icon = createMarkerIcon();

        mapView.getMapAsync(new MarkerMapCallback(getActivity(), poi, icon));
    }

    public void showCategory(long categoryId) {

        // -1 means no category, and nothing is drawn.
        if (categoryId == -1) return;

        Icon icon = createMarkerIcon();
        // RealmResults and ArrayList both extend AbstractList, so one variable holds either
        // source.
        AbstractList<POI> locations;

        // This category id stands for the user's voted places
        if (categoryId == -7043L) {

            locations = getVotedPois();

        } else {

            // Category ids are matched as strings against categoryIds.name, for example 12 becomes
            // "12".
            locations = realm.where(POI.class).equalTo("categoryIds.name", Long.toString(categoryId)).findAll();
        }

        mapView.getMapAsync(new MarkerMapCallback(getActivity(), locations, icon));
    }

    public void loadUserMarker() {

        // The flag is set even when there is no fix; the map itself changes only when lastLocation
        // exists.
        userLocationLoaded = true;

        Timber.d("LOC-MAP", "Load user start");

        if (lastLocation != null) {

            Timber.d("LOC-MAP", "Load user not null");

            LatLng ll = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

            // selectedPoi may be null here, and it is passed on unchanged.
            mapView.getMapAsync(new PoiMapCallback(selectedPoi, ll));

        }
    }

    public void onMapClicked(View view) {

        Timber.d("LOC-MAP", "On Map Clicked");

        setMapExpanded(true);
    }

    /**
     * Remove all of the polyLines and markers from the map
     */
    public void clearMap() {

        // Only the polyline held in routeLine is removed, along with every marker; annotations of
        // other kinds stay on the map.
        mapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(MapboxMap map) {

                if (routeLine != null) {

                    routeLine.remove();
                    routeLine = null;
                }

                List<Marker> markers = map.getMarkers();

                for (Marker marker : markers) {

                    map.removeMarker(marker);
                }
            }
        });
    }

    /**
     * Run Map Expanded
     *
     * @param expanded If true, the map shows as large
     *                 otherwise reverts to the small version
     */
    public void setMapExpanded(boolean expanded) {

        // Expanding takes its height from the host, hides the overlay button and shadow, and shows
        // the location button when GPS is flagged on; collapsing sets a fixed height and hides
        // that button. The host is told about the new state through a one-time layout listener.
        ViewGroup.LayoutParams lp = mapView.getLayoutParams();

        // Expand
        if (expanded) {

            final DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();

            int screenHeight = metrics.heightPixels;

            if (locationFab != null && getGpsEnabled()) {

                Timber.d("LOC-MAP", "Show location button");

                locationFab.setVisibility(View.VISIBLE);
                locationFab.setImageDrawable(getContext().getDrawable(R.drawable.ic_location_disabled_24dp));
            }

            // The cast requires the host to be CampusHome, which supplies the expanded height.
            lp.height = ((CampusHome) getActivity()).getMapHeight();

            mapClickButton.setVisibility(View.GONE);
            dropShadowView.setVisibility(View.GONE);
            mapExpanded = true;

        } else {

            // The collapsed height is 125dp converted to pixels, for example 250 px at density
            // 2.0.
            lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, getResources().getDisplayMetrics());

            mapClickButton.setVisibility(View.VISIBLE);
            dropShadowView.setVisibility(View.VISIBLE);
            mapExpanded = false;

            setFabVisible(false);
        }

        // Add listener before layout change
        mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (listener != null) {
                    // Reported after layout, so the host sees the flag only once the new size has
                    // been applied.
                    listener.onExpandedChanged(mapExpanded);
                    Timber.d(String.format("left %d top %d right %d bottom %d - oldLeft %d - oldTop %d - oldRight %d - oldBottom %d", left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
                }

                // Removes itself, so each setMapExpanded call reports exactly once.
                mapView.removeOnLayoutChangeListener(this);
            }
        });

        // Setting the params triggers the layout pass that fires the listener registered above.
        mapView.setLayoutParams(lp);
        mapView.requestLayout();
    }

    public void setGpsEnabled(boolean enabled) {

        // Turning GPS off also hides the location button, while turning it on leaves the button
        // hidden until expansion or tracking shows it.
        gpsEnabled = enabled;

        if (!enabled) {

            setFabVisible(false);
        }
    }

    public void setListOpen(boolean isOpen) {

        listOpen = isOpen;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnPlaceListListener {

        /**
         * Called once per setMapExpanded call, after the resize layout.
         */
        void onExpandedChanged(boolean expanded);
        /**
         * Called on each engine fix while the cached map has my-location on.
         */
        void onLocationUpdated();
    }
}
