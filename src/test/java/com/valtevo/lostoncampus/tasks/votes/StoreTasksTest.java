/*
 * Runs the tasks that fill and empty the local Realm (campuses, categories, places and votes)
 * against a new local ApiServer for each test, then checks what was stored. Every task reports to
 * one listener, which adds the success data or "error ..." to done. await(n) idles the main looper
 * until n reports have arrived, so its argument counts every report in the test so far. Realm and
 * the places timestamp in preferences carry over between the tasks of one test, and the
 * incremental and legacy fetches read that timestamp.
 */
package com.valtevo.lostoncampus.tasks.votes;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valtevo.lostoncampus.Application.module.NetworkModule;
import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.Database.Models.Category;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.Database.Models.Vote;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.json.adapters.PoiDeserializer;

import io.realm.Realm;
import io.realm.Sort;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoreTasksTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> done = new ArrayList<>();
    /**
     * Errors are counted too, so await(n) still passes on a failure; the data assertions that
     * follow are what catch it.
     */
    private final TaskListener listener = new TaskListener() {
        public void onSuccess(String data) { done.add(data); }
        public void onProgress(int amount, int total) { }
        public void onError(Throwable error) { done.add("error " + error); }
    };
    private SharedPreferences prefs;
    private ApiServer server;
    private Realm realm;

    @Before
    public void setUp() throws IOException {
        server = ApiServer.start(0);
        // Set before any task is built, so every task in the test talks to this test's server.
        System.setProperty("lostoncampus.api", server.baseUrl());
        Realm.init(context);
        // Held open for the whole test, so managed objects read from it, such as the library
        // below, still show later writes.
        realm = Realm.getDefaultInstance();
        prefs = context.getSharedPreferences(context.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        realm.close();
        server.stop();
        System.clearProperty("lostoncampus.api");
    }

    private void await(int results) throws InterruptedException {
        for (int i = 0; i < 500 && done.size() < results; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // An exact match, so an extra report fails the check as well.
        assertEquals(results, done.size());
    }

    /**
     * Posts straight to the local server, bypassing the app, with a "Token" Authorization header
     * when a token is given, and returns the response body.
     */
    private String post(String path, String token, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("Authorization", "Token " + token);
        c.getOutputStream().write(body.getBytes(UTF_8));
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    @Test
    public void campusesCategoriesPlacesAndPlaceVotesFromTheApiAreStored() throws Exception {
        NetworkModule network = new NetworkModule();
        // Builds the API the way the app's NetworkModule does, over a plain OkHttpClient.
        LostApi api = network.provideApiService(network.provideRetrofit(new OkHttpClient(), network.provideGson()));
        new UpdateCampusesTask(context, api, false, prefs, listener).fetchCampuses();
        new UpdateCategoriesTask(context, api, false, prefs, listener).fetchCategories();
        new UpdatePlacesTask(context, 1, true, api, prefs, listener).fetchPlaces();
        // Three tasks were started, so there are three reports to wait for.
        await(3);
        // Two of the served campuses have hasLOC set; the top category by descending order is
        // "Buildings"; 7 places in all, 2 of them in category "3".
        assertEquals(2, realm.where(Campus.class).equalTo("hasLOC", true).findAll().size());
        assertEquals("Buildings", realm.where(Category.class).findAll().sort("order", Sort.DESCENDING).get(0).getName());
        assertEquals(7, realm.where(POI.class).findAll().size());
        assertEquals(2, realm.where(POI.class).equalTo("categoryIds.name", "3").findAll().size());
        POI library = realm.where(POI.class).equalTo("id", 101L).findFirst();
        assertEquals("08:00", library.getHours().getMondayOpen());
        assertEquals("22:00", library.getHours().getMondayClose());
        assertEquals("17:00", library.getHours().getSaturdayClose());
        // -1 is the vote count before any vote update has run.
        assertEquals(-1, library.getVotes());
        assertNotEquals(null, prefs.getString(context.getString(R.string.PREFS_CAMPUS_LAST_UPDATE), null));
        assertNotEquals(null, prefs.getString(context.getString(R.string.PREFS_CATEGORY_LAST_UPDATE), null));

        String token = new JSONObject(post("users", null, "{\"email\":\"bo@example.com\",\"password\":\"secret\"}"))
                .getJSONObject("data").getJSONObject("access_token").getString("access_token");
        // One vote for place 101 by a new user, so the votes task for campus 1 should give 101 one
        // vote and 102 none.
        post("campuses/1/places/101/votes", token, "{}");
        new PoiVotesUpdateTask(1, api, listener).subscribeVotes();
        await(4);
        // The same managed object read before the update now reports 1, because the task's write
        // reached the open Realm.
        assertEquals(1, library.getVotes());
        assertEquals(0, realm.where(POI.class).equalTo("id", 102).findFirst().getVotes());
    }

    @Test
    public void legacyPlacesOfTheCampusNewerThanTheLastUpdateAreStored() throws Exception {
        String key = context.getString(R.string.PREFS_PLACES_LAST_UPDATE);
        // With this last-update time, the legacy fetch returns only the places changed since then:
        // a single one.
        prefs.edit().putString(key, "2024-02-01 09:00:00").apply();
        new LegacyUpdatePlacesTask(context, 1, true, listener).fetchPlaces();
        await(1);
        List<POI> stored = realm.where(POI.class).findAll();
        assertEquals(1, stored.size());
        assertEquals("Science Building", stored.get(0).getName());
        // -1 is the parent id stored for a place with no parent.
        assertEquals(-1, stored.get(0).getParentId());
        assertEquals(stored.get(0), realm.where(POI.class).equalTo("categoryIds.name", "5").findFirst());
        // After the fetch, the stored last-update time has moved on from the value set above.
        assertNotEquals("2024-02-01 09:00:00", prefs.getString(key, null));
    }

    @Test
    public void fullFetchesStoreEveryPlaceOfTheCampus() throws Exception {
        NetworkModule network = new NetworkModule();
        LostApi api = network.provideApiService(network.provideRetrofit(new OkHttpClient(), network.provideGson()));
        // With false, all seven places are stored; the same count appears after the legacy refetch
        // below.
        new UpdatePlacesTask(context, 1, false, api, prefs, listener).fetchPlaces();
        await(1);
        assertEquals(7, realm.where(POI.class).findAll().size());

        // Once the stored places are deleted, a full legacy fetch brings back the unchanged ones too
        new DeletePoisTask(context, realm.getConfiguration(), listener).execute();
        // The reports add up over the test: 1 for the fetch, 2 after the delete, 3 after the
        // legacy fetch.
        await(2);
        new LegacyUpdatePlacesTask(context, 1, false, listener).fetchPlaces();
        await(3);
        assertEquals(7, realm.where(POI.class).findAll().size());
    }

    @Test
    public void placesAreUpdatedByIdAndOlderRowsSkipped() throws Exception {
        // Parses places locally with only PoiDeserializer, so execute can be given a list
        // directly, with a null api and no network.
        Gson gson = new GsonBuilder().registerTypeAdapter(POI.class, new PoiDeserializer()).create();
        prefs.edit().putString(context.getString(R.string.PREFS_PLACES_LAST_UPDATE), "2020-01-01 00:00:00").apply();
        // With the last update set to 2020, row 7 (updated 2021) is stored and row 8 (updated
        // 2019) is skipped.
        new UpdatePlacesTask(context, 1, true, null, prefs, listener).execute(gson.<List<POI>>fromJson("["
                + "{\"id\":7,\"name\":\"Library\",\"updated_at\":\"2021-05-01 10:00:00\"},"
                + "{\"id\":8,\"name\":\"Old hall\",\"updated_at\":\"2019-05-01 10:00:00\"}]", new TypeToken<List<POI>>(){}.getType()));
        await(1);
        // The same id 7 replaces the stored row instead of adding a second one, so one row
        // remains, with the new name and updated_at.
        new UpdatePlacesTask(context, 1, true, null, prefs, listener).execute(gson.<List<POI>>fromJson(
                "[{\"id\":7,\"name\":\"New library\",\"updated_at\":\"2100-01-01 00:00:00\",\"deleted_at\":\"2022-01-01 00:00:00\"}]", new TypeToken<List<POI>>(){}.getType()));
        await(2);
        List<POI> stored = realm.where(POI.class).findAll();
        assertEquals(1, stored.size());
        assertEquals("New library", stored.get(0).getName());
        assertEquals("2100-01-01 00:00:00", stored.get(0).getUpdatedAt());
    }

    @Test
    public void theUsersVotesAreStoredAndTheTablesEmptied() throws Exception {
        String token = new JSONObject(post("users", null, "{\"email\":\"ann@example.com\",\"password\":\"secret\"}"))
                .getJSONObject("data").getJSONObject("access_token").getString("access_token");
        post("campuses/1/places/101/votes", token, "{}");
        // UserVotesTask takes the token from preferences to fetch this user's votes.
        prefs.edit().putString(context.getString(R.string.USER_TOKEN), token).apply();
        new UserVotesTask(context, listener).fetchVotes();
        await(1);
        // The place vote is stored with voteType App\Place and the place id 101.
        List<Vote> stored = realm.where(Vote.class).equalTo("voteType", "App\\Place").findAll();
        assertEquals(1, stored.size());
        assertEquals(101, stored.get(0).getId());

        // An empty POI is put in first, so the emptiness check below shows that DeletePoisTask
        // removed something.
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(new POI()));
        new DeletePoisTask(context, realm.getConfiguration(), listener).execute();
        new DeleteVotesTask(context, listener).execute();
        // Both deletes were started before waiting; the count of 3 is the earlier fetch plus the
        // two deletes, in either order.
        await(3);
        assertTrue(realm.where(POI.class).findAll().isEmpty());
        assertTrue(realm.where(Vote.class).findAll().isEmpty());
    }
}
