/*
 * Shared fixture for the Robolectric tests. It starts the stub API server, signs up a new user,
 * syncs campuses, categories and places into the Realm store and opens CampusHome. It also gives
 * tests helpers to run the main looper and to call the server directly. startServer must run
 * before home or http, since both read the static server.
 */
package com.valtevo.lostoncampus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.features.campus_home.CampusHome;
import com.valtevo.lostoncampus.tasks.votes.LegacyUpdatePlacesTask;
import com.valtevo.lostoncampus.tasks.votes.TaskListener;
import com.valtevo.lostoncampus.tasks.votes.UpdateCampusesTask;
import com.valtevo.lostoncampus.tasks.votes.UpdateCategoriesTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** A signed-up user of campus 1 (stubs/server's seed) in CampusHome, as the app leaves them after sign-up. */
final class PlaceTesting {

    /**
     * Set by startServer and read by every helper; one instance lives for each test class's run.
     */
    static ApiServer server;

    static void startServer() throws Exception {
        server = ApiServer.start(0);
        // The base URL is put in a system property so code in the same JVM can find the server;
        // stopServer clears it.
        System.setProperty("lostoncampus.api", server.baseUrl());
    }

    static void stopServer() {
        server.stop();
        System.clearProperty("lostoncampus.api");
    }

    static SharedPreferences prefs() {
        LocApplication app = (LocApplication) RuntimeEnvironment.getApplication();
        // The preferences file the app uses, named by its own string resource, so values written
        // here are the ones the app reads.
        return app.getSharedPreferences(app.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    }

    /** Signs a user up, syncs campuses, categories and campus 1's places into the store, opens CampusHome. */
    static CampusHome home() throws Exception {
        LocApplication app = (LocApplication) RuntimeEnvironment.getApplication();
        // System.nanoTime makes each email unique, so one sign-up per test against the same server
        // never clashes.
        JSONObject user = new JSONObject(http("POST", "users", null, "{\"email\":\"ann" + System.nanoTime()
                + "@uni.example\",\"password\":\"secret\",\"first_name\":\"Ann\",\"family_name\":\"Lee\","
                + "\"gender\":\"Female\",\"campus_id\":1,\"institution_id\":1}")).getJSONObject("data");
        prefs().edit().putString(app.getString(R.string.USER_TOKEN), user.getJSONObject("access_token").getString("access_token"))
                .putString(app.getString(R.string.USER_EMAIL), user.getString("email"))
                .putInt(app.getString(R.string.USER_CAMPUS), 1).commit();
        // Each of the three sync tasks reports success once; errors are only printed, so a failed
        // sync surfaces as a timeout in await.
        AtomicInteger done = new AtomicInteger();
        TaskListener count = new TaskListener() {
            public void onSuccess(String message) { done.incrementAndGet(); }
            public void onProgress(int progress, int total) { }
            public void onError(Throwable e) { e.printStackTrace(); }
        };
        new UpdateCampusesTask(app, app.getComponent().getApiService(), false, prefs(), count).fetchCampuses();
        new UpdateCategoriesTask(app, app.getComponent().getApiService(), false, prefs(), count).fetchCategories();
        new LegacyUpdatePlacesTask(app, 1, false, count).fetchPlaces();
        await(() -> done.get() == 3);
        // Permissions are granted before the activity is built, so it starts with location and
        // phone state access already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        CampusHome home = Robolectric.buildActivity(CampusHome.class).setup().get();
        // Setup returns only after the home reports its votes updated, so tests start from settled
        // counts.
        await(home::hasVotesUpdated);
        // Draining started intents means later getNextStartedActivity calls see only what the test
        // itself caused.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the map's permission request, answered above
        }
        return home;
    }

    /** Runs the main looper (100 ms of its clock a step) until the condition holds; 20 s at most. */
    static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time, while each step moves the looper's own clock by 100 ms.
        // The short sleep gives background threads, such as HTTP calls, real time to finish. A
        // condition that already holds returns at once.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idle() {
        // Runs only main-thread work due within 500 ms of looper time; it does not wait for
        // background threads, so async results need await.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** One call to stubs/server, as another client would make it; returns the reply's body. */
    static String http(String method, String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("Authorization", "Token " + token);
        }
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Replies of 400 and up are read from the error stream, so a refused request returns its
        // body instead of throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
             Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole stream one token; an empty body yields an empty
            // string.
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
