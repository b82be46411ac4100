package com.valtevo.lostoncampus.tasks.votes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valtevo.lostoncampus.Database.Models.Campus.CampusVote;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.Database.Models.Vote;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.json.adapters.PoiDeserializer;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoreTasksTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Gson gson = new GsonBuilder().registerTypeAdapter(POI.class, new PoiDeserializer()).create();
    private final List<String> done = new ArrayList<>();
    private final TaskListener listener = new TaskListener() {
        public void onSuccess(String data) { done.add(data); }
        public void onProgress(int amount, int total) { }
        public void onError(Throwable error) { done.add("error " + error); }
    };
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Realm.init(context);
        prefs = context.getSharedPreferences(context.getString(R.string.PREFS_NAME), 0);
    }

    private void await(int results) throws InterruptedException {
        for (int i = 0; i < 500 && done.size() < results; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(results, done.size());
    }

    private List<POI> places(String json) {
        return gson.fromJson(json, new TypeToken<List<POI>>(){}.getType());
    }

    @Test
    public void placesNewerThanTheLastUpdateAreStoredAndUpdatedByKey() throws Exception {
        String key = context.getString(R.string.PREFS_PLACES_LAST_UPDATE);
        prefs.edit().putString(key, "2020-01-01 00:00:00").apply();
        new UpdatePlacesTask(context, 1, true, null, prefs, listener).execute(places("["
                + "{\"id\":7,\"name\":\"Library\",\"updated_at\":\"2021-05-01 10:00:00\",\"deleted_at\":null,"
                + "\"monday_opening\":\"08:00\",\"monday_closing\":\"17:00\",\"sunday_closing\":\"12:00\",\"category_ids\":[12,4]},"
                + "{\"id\":8,\"name\":\"Old hall\",\"updated_at\":\"2019-05-01 10:00:00\"}]"));
        await(1);
        String saved = prefs.getString(key, null);
        assertNotEquals("2020-01-01 00:00:00", saved);

        Realm realm = Realm.getDefaultInstance();
        assertEquals(1, realm.where(POI.class).findAll().size());
        POI library = realm.where(POI.class).equalTo("categoryIds.name", "12").findFirst();
        assertEquals("Library", library.getName());
        assertEquals("08:00", library.getHours().getMondayOpen());
        assertEquals("17:00", library.getHours().getMondayClose());
        assertEquals("12:00", library.getHours().getSundayClose());
        assertEquals("2021-05-01 10:00:00", library.getUpdatedAt());
        assertNull(realm.where(POI.class).equalTo("categoryIds.name", "1").findFirst());

        new UpdatePlacesTask(context, 1, true, null, prefs, listener).execute(places("["
                + "{\"id\":7,\"name\":\"New library\",\"updated_at\":\"2100-01-01 00:00:00\"}]"));
        await(2);
        assertEquals(1, realm.where(POI.class).findAll().size());
        assertEquals("New library", realm.where(POI.class).equalTo("id", 7).findFirst().getName());
        realm.close();
    }

    @Test
    public void legacyPlacesKeepOnlyTheCampusAndNewerRows() throws Exception {
        prefs.edit().putString(context.getString(R.string.PREFS_PLACES_LAST_UPDATE), "2020-01-01 00:00:00").apply();
        new LegacyUpdatePlacesTask(context, 3, true, listener).execute(new JSONArray("["
                + "{\"id\":1,\"campus_id\":3,\"name\":\"Gym\",\"updated_at\":\"2021-01-01 00:00:00\",\"parent_id\":null,"
                + "\"category_ids\":[5],\"levels\":[{\"id\":2,\"name\":\"L1\",\"order\":1}]},"
                + "{\"id\":2,\"campus_id\":4,\"updated_at\":\"2021-01-01 00:00:00\"},"
                + "{\"id\":3,\"campus_id\":3,\"updated_at\":\"2019-01-01 00:00:00\"}]"));
        await(1);
        Realm realm = Realm.getDefaultInstance();
        List<POI> stored = realm.where(POI.class).findAll();
        assertEquals(1, stored.size());
        assertEquals("Gym", stored.get(0).getName());
        assertEquals(-1, stored.get(0).getParentId());
        assertEquals("L1", stored.get(0).getLevels().get(0).getName());
        assertEquals(stored.get(0), realm.where(POI.class).equalTo("categoryIds.name", "5").findFirst());
        realm.close();
    }

    @Test
    public void votesAreCopiedOntoPlacesAndTheUsersVotesStored() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        POI place = new POI();
        place.setId(9);
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(place));
        List<CampusVote> votes = gson.fromJson("[{\"id\":9,\"votes\":5},{\"id\":10,\"votes\":2}]",
                new TypeToken<List<CampusVote>>(){}.getType());
        new PoiVotesUpdateTask(1, null, listener).execute(votes);
        new UserVotesTask(context, listener).execute(new JSONArray("["
                + "{\"votable_id\":9,\"votable_type\":\"App\\\\Place\"},{\"votable_type\":\"App\\\\Place\"}]"));
        await(2);
        assertEquals(5, realm.where(POI.class).equalTo("id", 9L).findFirst().getVotes());
        List<Vote> stored = realm.where(Vote.class).equalTo("voteType", "App\\Place").findAll();
        assertEquals(1, stored.size());
        assertEquals(9, stored.get(0).getId());

        new DeletePoisTask(context, realm.getConfiguration(), listener).execute();
        new DeleteVotesTask(context, listener).execute();
        await(4);
        assertTrue(realm.where(POI.class).findAll().isEmpty());
        assertTrue(realm.where(Vote.class).findAll().isEmpty());
        realm.close();
    }
}
