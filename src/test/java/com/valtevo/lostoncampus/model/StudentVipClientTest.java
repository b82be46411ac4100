/*
 * Runs StudentVipClient's account calls against a local ApiServer, with one callback that records
 * every (action, result) pair. Each call answers asynchronously. await idles the main looper until
 * a pair for the given action shows up, returns its result and clears the list. The steps build on
 * each other: an account is created from preferences, logged in with a wrong and then the right
 * password, updated, and restored into emptied preferences. The same account is then used for the
 * mail and push-token calls.
 */
package com.valtevo.lostoncampus.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.valtevo.lostoncampus.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StudentVipClientTest {

    private static ApiServer server;
    /**
     * Synchronized because callbacks may add to the list from another thread while await iterates
     * over it; await also locks it while it iterates.
     */
    private final List<Object[]> results = Collections.synchronizedList(new ArrayList<>());

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("lostoncampus.api", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so later test classes do not pick up the stopped server's URL.
        System.clearProperty("lostoncampus.api");
    }

    @Test
    public void accountCallsReachTheServerAndStoreWhatComesBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.PREFS_NAME), 0);
        StudentVipClient client = new StudentVipClient(app, new ApiCallback() {
            @Override public void onSuccess(ApiAction action, JSONObject response) { results.add(new Object[]{action, response}); }
            @Override public void onError(ApiAction action, String message) { results.add(new Object[]{action, "error"}); }
            @Override public void onStart(ApiAction action) { results.add(new Object[]{action, "start"}); }
        });
        // These preferences are the only input; loadAccountFromPrefs builds each profile from
        // them.
        prefs.edit().putString(app.getString(R.string.USER_EMAIL), "bo@uni.example")
                .putString(app.getString(R.string.USER_PASSWORD), "secret")
                .putString(app.getString(R.string.USER_FIRST_NAME), "Bo")
                .putInt(app.getString(R.string.USER_CAMPUS), 1)
                .putInt(app.getString(R.string.USER_ATTENDING_CAMPUS), 2).commit();

        StudentProfile profile = client.loadAccountFromPrefs();
        client.createUser(profile);
        JSONObject created = (JSONObject) await(ApiAction.CREATE_USER);
        // createUser must have stored the token from the server's response in the profile it was
        // given.
        assertEquals(profile.getAccessToken(),
                created.getJSONObject("data").getJSONObject("access_token").getString("access_token"));

        StudentProfile wrong = client.loadAccountFromPrefs();
        wrong.setPassword("guess");
        client.login(wrong);
        // A wrong password reaches onError, which await reports as "error".
        assertEquals("error", await(ApiAction.LOGIN_USER));
        client.login(client.loadAccountFromPrefs());
        await(ApiAction.LOGIN_USER);
        String token = prefs.getString(app.getString(R.string.USER_TOKEN), null);
        // A successful login stores a fresh token in USER_TOKEN, different from the one issued at
        // creation.
        assertNotEquals(profile.getAccessToken(), token);

        prefs.edit().putString(app.getString(R.string.USER_FIRST_NAME), "Bob").commit();
        client.updateUserDetails(client.loadAccountFromPrefs());
        JSONObject updated = ((JSONObject) await(ApiAction.UPDATE_USER_DETAILS)).getJSONObject("data");
        assertEquals("Bob", updated.getString("first_name"));
        // The campus sent is USER_CAMPUS (1), not the attending campus (2).
        assertEquals(1, updated.getJSONObject("campus").getInt("id"));

        // Everything but the token is wiped, so the email, name and campus asserted below can only
        // come from storeUserFromJson.
        prefs.edit().clear().putString(app.getString(R.string.USER_TOKEN), token).commit();
        client.getUserDetails(client.loadAccountFromPrefs());
        client.storeUserFromJson((JSONObject) await(ApiAction.USER_DETAILS));
        assertEquals("bo@uni.example", prefs.getString(app.getString(R.string.USER_EMAIL), null));
        assertEquals("Bob", prefs.getString(app.getString(R.string.USER_FIRST_NAME), null));
        assertEquals(1, prefs.getInt(app.getString(R.string.USER_CAMPUS), -1));

        client.sendVerification("bo@uni.example");
        await(ApiAction.SEND_VERIFICATION);
        client.requestPasswordReminder("bo@uni.example");
        await(ApiAction.PASSWORD_REMINDER);
        // The password reminder must be the last mail the server holds.
        assertTrue(server.mails().get(server.mails().size() - 1).endsWith("password reminder"));
        // Two mails must carry the verification link with the address URL-encoded.
        assertEquals(2, server.mails().stream().filter(m -> m.contains("verify?email=bo%40uni.example")).count());

        client.registerPushToken(client.loadAccountFromPrefs(), "push-1");
        // registerPushToken reports its answer under USER_DETAILS, and the answer echoes the
        // stored push token and application id.
        JSONObject push = ((JSONObject) await(ApiAction.USER_DETAILS)).getJSONObject("data");
        assertEquals("push-1", push.getString("push_token"));
        assertEquals("27", push.getString("application_id"));
    }

    /** Idles the main looper until the callback reports action; returns its response or "error"/"start". */
    private Object await(ApiAction action) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep, so about five seconds of waiting plus the looper
        // work, before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (results) {
                for (Object[] r : results) {
                    if (r[0] == action) {
                        // Clears every recorded pair, including "start" entries, so a later await
                        // for the same action cannot match an old answer.
                        results.clear();
                        return r[1];
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer for " + action);
    }
}
