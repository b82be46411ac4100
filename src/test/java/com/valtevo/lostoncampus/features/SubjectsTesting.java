/*
 * Shared setup for the subject tests, used in a fixed order. startServer() starts an ApiServer and
 * publishes its base URL in the "lostoncampus.api" system property, which stopServer() clears
 * again. account() registers a new campus-1 account on that server and returns its token. signIn()
 * stores that token and waits until the campus list has been fetched, and only then does home()
 * start CampusHome. fragment() and row() poll the started screen, so tests can wait for
 * asynchronous loading without fixed sleeps.
 */
package com.valtevo.lostoncampus.features;

import static com.valtevo.lostoncampus.Introduction.IntroTesting.await;
import static com.valtevo.lostoncampus.Introduction.IntroTesting.http;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.features.campus_home.CampusHome;
import com.valtevo.lostoncampus.tasks.votes.TaskListener;
import com.valtevo.lostoncampus.tasks.votes.UpdateCampusesTask;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;

import server.ApiServer;

/** Users of campus 1 (stubs/server's seed) in CampusHome, which hosts follow subjects and the subject chats. */
public final class SubjectsTesting {

    /**
     * Set by startServer(); account() and stopServer() both read it, so startServer() must run
     * first.
     */
    public static ApiServer server;
    /** The last CampusHome that home() started, to take it through stop and start. */
    public static ActivityController<CampusHome> controller;
    private static int accounts;

    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("lostoncampus.api", server.baseUrl());
    }

    public static void stopServer() {
        server.stop();
        System.clearProperty("lostoncampus.api");
    }

    /** A new account of campus 1; returns its token. */
    public static String account() throws Exception {
        // The token is read from data.access_token.access_token of the server's reply.
        return new JSONObject(http("POST", server.baseUrl() + "users", "{\"email\":\"subjects" + (++accounts)
                + "@uni.example\",\"password\":\"pw\",\"campus_id\":1}"))
                .getJSONObject("data").getJSONObject("access_token").getString("access_token");
    }

    /** Signs the app in with this token, with campus 1 as the user's and UZoo's campus; stores the campuses. */
    public static void signIn(String token) {
        LocApplication app = (LocApplication) RuntimeEnvironment.getApplication();
        // commit() writes the three values synchronously, so they are in place before the campus
        // fetch below starts.
        app.getComponent().getPreferences().edit().putString(app.getString(R.string.USER_TOKEN), token)
                .putInt(app.getString(R.string.USER_CAMPUS), 1)
                .putInt(app.getString(R.string.uzoo_selected_campus), 1).commit();
        AtomicBoolean synced = new AtomicBoolean();
        // onError throws an AssertionError, so a failed campus fetch surfaces as a test failure.
        new UpdateCampusesTask(app, app.getComponent().getApiService(), false, app.getComponent().getPreferences(),
                new TaskListener() {
                    public void onSuccess(String message) { synced.set(true); }
                    public void onProgress(int progress, int total) { }
                    public void onError(Throwable e) { throw new AssertionError(e); }
                }).fetchCampuses();
        // Blocks until onSuccess has set the flag, so the campuses are stored before any screen
        // opens.
        await(synced::get);
    }

    public static CampusHome home() {
        // The permissions are granted before setup() takes the activity through create, start and
        // resume.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Keeps the controller so a test can later pause, stop, restart and resume this same
        // activity.
        return (controller = Robolectric.buildActivity(CampusHome.class).setup()).get();
    }

    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F fragment(CampusHome home, String tag) {
        Fragment[] found = new Fragment[1];
        // A fragment counts as found only once it is added under this tag and has created its
        // view, so callers can use its views straight away. The one-element array hands the match
        // out of the lambda.
        await(() -> (found[0] = home.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && found[0].getView() != null);
        return (F) found[0];
    }

    /** The row at this adapter position once the list has laid it out, else null. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
