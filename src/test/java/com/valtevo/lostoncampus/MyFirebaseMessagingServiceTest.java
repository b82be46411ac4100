/*
 * Checks that a new push token reaching the messaging service is stored at once and then sent to
 * the server for a signed-up user. The test creates an account on the stub over plain HTTP and
 * stores its access token, along with the flags marking the user signed up and the push token
 * changed. It then polls until the changed flag clears.
 */
package com.valtevo.lostoncampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("lostoncampus.api", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("lostoncampus.api");
    }

    @Test
    public void newTokenIsStoredAndSentForASignedUpUser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.PREFS_NAME), 0);
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "users").openConnection();
        // setDoOutput(true) turns HttpURLConnection's default GET into a POST, so this request
        // creates the account.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"email\":\"cy@uni.example\",\"password\":\"pw\"}".getBytes(StandardCharsets.UTF_8));
        }
        String token = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next())
                .getJSONObject("data").getJSONObject("access_token").getString("access_token");
        // commit() is synchronous, so the preferences are in place before the service is started.
        prefs.edit().putBoolean(app.getString(R.string.PREFS_SIGN_UP_REQUIRED), false)
                .putString(app.getString(R.string.USER_TOKEN), token)
                .putBoolean(app.getString(R.string.USER_PUSH_TOKEN_CHANGED), true).commit();

        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-1");

        // Checked straight after onNewToken returns, so the token must be stored before any
        // network work finishes.
        assertEquals("fcm-token-1", prefs.getString(app.getString(R.string.USER_PUSH_TOKEN), null));
        // The flag clears once the server has taken the token.
        for (int i = 0; i < 500 && prefs.getBoolean(app.getString(R.string.USER_PUSH_TOKEN_CHANGED), true); i++) {
            // Up to 500 rounds of idling plus 10 ms sleeps (at least five seconds) let the upload
            // finish. Reads default to true, so a missing flag counts as still set.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(prefs.getBoolean(app.getString(R.string.USER_PUSH_TOKEN_CHANGED), true));
    }
}
