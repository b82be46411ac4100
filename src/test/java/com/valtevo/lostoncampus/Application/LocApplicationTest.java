/*
 * Starts the real application under Robolectric against a local stub API server and checks its
 * dependency graph. It confirms that Firebase comes up, that shared objects are single instances,
 * and that preferences written through the graph land in the app's named file. It also confirms
 * that API calls carry the stored user token. The stub's address goes into the system property
 * before any test runs, so the app reads it instead of the default.
 */
package com.valtevo.lostoncampus.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;
import com.valtevo.lostoncampus.Application.component.AppComponent;
import com.valtevo.lostoncampus.Database.Models.Account.UserAccount;
import com.valtevo.lostoncampus.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import retrofit2.HttpException;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LocApplicationTest {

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
    public void startsAndBuildsItsGraph() {
        LocApplication app = (LocApplication) RuntimeEnvironment.getApplication();
        AppComponent graph = app.getComponent();

        assertFalse(FirebaseApp.getApps(app).isEmpty());
        assertNotNull(app.getAnalytics());
        // Asking twice and getting the same instance shows these objects are held once per graph,
        // not built per request.
        assertSame(graph.getApiService(), graph.getApiService());
        assertSame(graph.getPicasso(), graph.getPicasso());
        assertSame(app.getAssets(), graph.getAssetManager());

        graph.getAppPreferences().setFirstCommentFlag(false);
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
        assertSame(prefs, graph.getPreferences());
        // The read defaults to true, so false here proves the flag was written, not merely absent.
        assertFalse(prefs.getBoolean(app.getString(R.string.uzoo_first_comment_flag), true));
    }

    @Test
    public void authInterceptorSendsTheStoredToken() throws Exception {
        LocApplication app = (LocApplication) RuntimeEnvironment.getApplication();
        AppComponent graph = app.getComponent();
        String token = new JSONObject(post("users", "{\"email\":\"ann@uni.example\",\"password\":\"pw\",\"first_name\":\"Ann\"}"))
                .getJSONObject("data").getJSONObject("access_token").getString("access_token");

        try {
            graph.getApiService().getCurrentUser().blockingGet();
            // This AssertionError is not caught by the HttpException handler, so a call that
            // unexpectedly succeeds fails the test.
            throw new AssertionError("no token, yet users/me answered");
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }

        // commit() writes synchronously, so the token is stored before the next request. That
        // request succeeding shows the token is read per call rather than when the client was
        // built.
        graph.getPreferences().edit().putString(app.getString(R.string.USER_TOKEN), token).commit();
        UserAccount me = graph.getApiService().getCurrentUser().blockingGet();
        assertEquals("ann@uni.example", me.getEmail());
    }

    private static String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection's getInputStream throws on an error status, so a failed account
        // creation fails the test here. The \\A delimiter makes next() return the whole body.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
