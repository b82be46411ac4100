/*
 * Drives the Initialize launch activity under Robolectric against a local ApiServer and checks
 * which screen it opens next. The server's base URL goes into the "lostoncampus.api" system
 * property before any activity is built, and the server is replaced after every test. Each test
 * sets up preferences or connectivity, builds Initialize, then watches the started intent, the
 * permission request, the dialog or the toast. A fresh install syncs campuses and categories and
 * goes to Welcome. A signed-up user syncs places, asks for location permission, then goes to
 * CampusHome. Without a network the user gets a retry dialog or an offline toast.
 */
package com.valtevo.lostoncampus.features.initialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.valtevo.lostoncampus.Introduction.IntroTesting.await;
import static com.valtevo.lostoncampus.Introduction.IntroTesting.nextActivity;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.Database.Models.Category;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.Introduction.Welcome;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.features.campus_home.CampusHome;

import io.realm.Realm;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class InitializeTest {

    /**
     * Shared by all tests but replaced in restartServer, so code must read the field each time
     * rather than keep an old reference.
     */
    private static ApiServer api;
    private Application app;
    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick any free port, so the property is set from baseUrl, which
        // reports the port actually bound.
        api = ApiServer.start(0);
        System.setProperty("lostoncampus.api", api.baseUrl());
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same preferences file the app reads, so values written here decide which branch
        // Initialize takes.
        prefs = app.getSharedPreferences(app.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    }

    /** The app reads the server's address when it starts, so each test's app gets a fresh server. */
    @After
    public void restartServer() throws Exception {
        // startServer also rewrites the system property with the new server's URL, which matters
        // after the third test stops the server itself.
        api.stop();
        startServer();
    }

    @AfterClass
    public static void stopServer() {
        // Stops the server that restartServer started after the last test.
        api.stop();
    }

    @Test
    public void freshInstallSyncsCampusesAndCategoriesThenOpensWelcome() {
        // setup() runs the create, start and resume steps, so the sync has already begun when
        // get() returns.
        Initialize activity = Robolectric.buildActivity(Initialize.class).setup().get();

        Intent next = nextActivity(activity);
        assertEquals(Welcome.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Realm realm = Realm.getDefaultInstance();
        // The 3 campuses and 5 categories are what the local ApiServer serves; changing its data
        // changes these counts.
        assertEquals(3, realm.where(Campus.class).findAll().size());
        assertEquals(5, realm.where(Category.class).findAll().size());
    }

    @Test
    public void signedUpUserSyncsPlacesAndOpensCampusHomeOncePermissionsAreGranted() {
        // With sign-up not required and campus 1 chosen, Initialize takes the places-sync and
        // permission path instead of going to Welcome.
        prefs.edit().putBoolean(app.getString(R.string.PREFS_SIGN_UP_REQUIRED), false)
                .putInt(app.getString(R.string.USER_CAMPUS), 1).apply();
        Initialize activity = Robolectric.buildActivity(Initialize.class).setup().get();

        // Synced, but no permission yet: location is asked for first (code 0)
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // Request code 0 is the one the later onRequestPermissionsResult call must pass back.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(Realm.getDefaultInstance().where(POI.class).findAll().size() > 0);
        // The attending campus is expected to be copied from USER_CAMPUS (1) during the sync; -1
        // would mean it was never written.
        assertEquals(1, prefs.getInt(app.getString(R.string.USER_ATTENDING_CAMPUS), -1));

        // Robolectric does not answer permission requests by itself, so the test grants the
        // permissions first and then delivers the result by calling the callback directly.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = nextActivity(activity);
        assertEquals(CampusHome.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutNetworkANewUserGetsTheRetryDialogAndASignedUpUserTheOfflineToast() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored before RETRY is pressed.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the activity shows the retry dialog instead of contacting the
        // server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Initialize activity = Robolectric.buildActivity(Initialize.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error reaching server - please check your network connection!",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // RETRY tries again after two seconds, now with a network
        shadowOf(connectivity).setActiveNetworkInfo(network);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Welcome.class.getName(), nextActivity(activity).getComponent().getClassName());

        // A signed-up user goes on offline when the server can't be reached
        api.stop();
        prefs.edit().putBoolean(app.getString(R.string.PREFS_SIGN_UP_REQUIRED), false).apply();
        // The network is back, so this second activity reaches the server call, which fails
        // because the server is stopped. For a signed-up user that failure gives the toast, not
        // the dialog.
        Robolectric.buildActivity(Initialize.class).setup();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Couldn't connect to server. You are currently offline.", ShadowToast.getTextOfLatestToast());
    }
}
