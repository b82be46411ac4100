/*
 * Activity that shows one place, chosen by the "placeID" extra, as a title and a selected point on
 * a map fragment. onCreate loads the POI from the default Realm, resets the map to the user's
 * stored campus, then hands the POI to showPlace. The Realm stays open for the activity's life so
 * the managed POI can be read, and is closed in onDestroy.
 */
package com.valtevo.lostoncampus;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class PlaceScreen extends AppCompatActivity implements MapControl.OnPlaceListListener {

    RealmConfiguration realmConfig;
    Realm realm;
    MapControl mapControl;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Colouring the status bar needs API 21 and the flag that lets the window draw the system
        // bar backgrounds.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorActionbar));
        }

        setContentView(R.layout.activity_place_screen);

        Bundle bundle = getIntent().getExtras();

        // With no extras the id stays -1; with extras but no "placeID" key, Bundle.getLong gives
        // 0.
        long place_id = -1;

        if(bundle != null) {
            place_id = bundle.getLong("placeID");
        }

        this.realm = Realm.getDefaultInstance();
        this.realmConfig = realm.getConfiguration();

        // findFirst returns the first POI whose id matches, or null if none does.
        final POI place = realm.where(POI.class)
                .equalTo("id", place_id).findFirst();

        prefs = getSharedPreferences(getString(R.string.PREFS_NAME), MODE_PRIVATE);

        // Show the user's campus on the map and select this place.

        mapControl = (MapControl) getSupportFragmentManager().findFragmentByTag("tagMapControlPlaceScreen");

        // The fragment is found by its tag from the layout, so this lookup has to come after
        // setContentView.
        mapControl.clearMap();
        // -1 is passed when no campus has been stored.
        mapControl.showCampus(prefs.getInt(getString(R.string.USER_CAMPUS), -1));

        showPlace(place);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    public void showPlace(POI poi) {
        ((TextView)findViewById(R.id.textViewPlaceNameTitle)).setText(poi.getName());

        // Swap the map to this place.

        mapControl.showPoi(poi.getId());
    }

    // The map here stays small and shows no place details, so its callbacks have nothing to do.
    @Override
    public void onExpandedChanged(boolean expanded) {
    }

    @Override
    public void onLocationUpdated() {
    }
}
