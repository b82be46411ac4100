/*
 * Robolectric tests of the CampusHome activity and PlaceScreen against a local ApiServer. Each
 * test seeds the server through http() with accounts, votes or comments, then calls sync() and
 * opens the activity. It drives the activity through clicks, public callbacks and the fragment
 * manager, and checks adapters, views, dialogs, preferences and the Realm store. await() and
 * idle() advance the main looper so that asynchronous tasks and map callbacks can finish. The
 * server runs once for the whole class, and setUp() stores campus 1 again before every test.
 */
package com.valtevo.lostoncampus.features.campus_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.BadgeCounterView;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.Database.Models.Category;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.PlaceScreen;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.list.CategoryListItem;
import com.valtevo.lostoncampus.list.ListItem;
import com.valtevo.lostoncampus.list.PoiListItem;
import com.valtevo.lostoncampus.tasks.votes.LegacyUpdatePlacesTask;
import com.valtevo.lostoncampus.tasks.votes.TaskListener;
import com.valtevo.lostoncampus.tasks.votes.UpdateCampusesTask;
import com.valtevo.lostoncampus.tasks.votes.UpdateCategoriesTask;
import com.valtevo.lostoncampus.tasks.votes.UserVotesTask;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import server.ApiServer;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class CampusHomeTest {

    /**
     * Started once for the class; its base URL is the prefix for every http() path.
     */
    private static ApiServer api;
    private static int users;
    private LocApplication app;
    /**
     * The preferences file named by PREFS_NAME; tests read and write the token, the campus and the
     * last-read time here.
     */
    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the application starts, so its API client takes this address
        api = ApiServer.start(0);
        System.setProperty("lostoncampus.api", api.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
        System.clearProperty("lostoncampus.api");
    }

    @Before
    public void setUp() {
        app = (LocApplication) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
        // Every test starts with campus 1 as the user's campus; tests that need another campus
        // overwrite it before syncing.
        prefs.edit().putInt(app.getString(R.string.USER_CAMPUS), 1).apply();
    }

    /** Fetches campuses, categories, a campus's places and the user's votes into the store, as the splash screen does. */
    private void sync(int campus) {
        List<String> done = new ArrayList<>();
        // Each task reports one onSuccess. Errors throw, so a failed fetch fails the test instead
        // of leaving the wait below to time out.
        TaskListener listener = new TaskListener() {
            @Override public void onSuccess(String message) { done.add(message); }
            @Override public void onProgress(int progress, int max) { }
            @Override public void onError(Throwable throwable) { throw new AssertionError(throwable); }
        };
        new UpdateCampusesTask(app, app.getComponent().getApiService(), false, prefs, listener).fetchCampuses();
        new UpdateCategoriesTask(app, app.getComponent().getApiService(), false, prefs, listener).fetchCategories();
        new LegacyUpdatePlacesTask(app, campus, false, listener).fetchPlaces();
        // Votes are fetched only when a token is stored, so the wait below expects four successes
        // when signed in and three otherwise.
        boolean signedIn = prefs.contains(app.getString(R.string.USER_TOKEN));
        if (signedIn) new UserVotesTask(app, listener).fetchVotes();
        await(() -> done.size() == (signedIn ? 4 : 3));
    }

    private CampusHome open() {
        // setup() runs create, start and resume; idle() then lets the work those steps posted to
        // the main looper run.
        CampusHome home = Robolectric.buildActivity(CampusHome.class).setup().get();
        idle();
        return home;
    }

    /**
     * Each round advances the main looper by 100 ms of simulated time and sleeps 20 ms of real
     * time so background threads can deliver. If the condition is still false after 20 seconds of
     * wall time, the test fails with "timed out".
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    static void idle() {
        // Runs every main-looper task that falls due within the next 100 ms on the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A new user of stubs/server; their token. */
    private static String signUp(String firstName) throws Exception {
        // Signs up with a fresh email and this first name without sending a token; the new token
        // is taken from data.access_token.access_token.
        JSONObject user = new JSONObject(http("POST", "users", "{\"email\":\"user" + (++users) + "@campus.example\","
                + "\"password\":\"secret1\",\"first_name\":\"" + firstName + "\"}", null)).getJSONObject("data");
        return user.getJSONObject("access_token").getString("access_token");
    }

    /** The user signed in on this device. */
    private String signIn(String firstName) throws Exception {
        String token = signUp(firstName);
        // Only writes preferences; the user's votes reach the store later, through sync().
        prefs.edit().putString(app.getString(R.string.USER_TOKEN), token)
                .putString(app.getString(R.string.USER_FIRST_NAME), firstName).apply();
        return token;
    }

    private static String http(String method, String path, String json, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(api.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        // The token travels in an "Authorization: Token …" header; a null token sends the request
        // without one.
        if (token != null) c.setRequestProperty("Authorization", "Token " + token);
        // A body is always written, and it is "{}" when json is null, so vote posts carry one too.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write((json == null ? "{}" : json).getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next() return the whole response as one token. getInputStream()
        // throws on an error status, so a rejected call fails the test.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /**
     * Reads the adapter's items rather than the laid-out children, so rows off screen are counted
     * too; the caller names the item type T and how to label each item.
     */
    private static <T> List<String> rows(View list, Function<T, String> name) {
        ListView listView = (ListView) list;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            names.add(name.apply((T) listView.getAdapter().getItem(i)));
        }
        return names;
    }

    private static void tapRow(View list, int position) {
        ListView listView = (ListView) list;
        // Passes a freshly built view for the row and uses the position as the item id, then idles
        // so the fragment changes the click starts can run.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        idle();
    }

    private static List<String> placeRows(CampusHome home) {
        return rows(home.findViewById(R.id.listView), (POI p) -> p.getName());
    }

    private static MapboxMap map(View root) {
        // The map arrives asynchronously through getMapAsync's callback; the array carries it out
        // of the lambda, and await() waits until it is set.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) root.findViewById(R.id.mapViewMain)).getMapAsync(m -> map[0] = m);
        await(() -> map[0] != null);
        return map[0];
    }

    private static List<String> markers(MapboxMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        // Sorted, so comparisons do not depend on the order in which markers were added.
        Collections.sort(titles);
        return titles;
    }

    private static String dialogMessage() {
        // Reads the message view of the most recently shown dialog; the error and empty-level
        // alerts are checked this way.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void locateAt(double latitude, double longitude) {
        // Grants the location and phone-state permissions, then gives the Mapbox location engine a
        // last known fix at these coordinates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Location fix = new Location("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        Mapbox.getLocationEngine().setLastLocation(fix);
    }

    @Test
    public void opensOnTheUsersCampusWithItsCategoriesAndTheLovesOfAUserWhoVoted() throws Exception {
        String token = signIn("Ann");
        // The vote is cast on the server before sync(2), so the votes task brings it into the
        // store.
        http("POST", "campuses/2/places/201/votes", null, token);
        // Switching the stored campus to 2 makes the activity open on that campus instead of the
        // one setUp() stored.
        prefs.edit().putInt(app.getString(R.string.USER_CAMPUS), 2).apply();
        sync(2);

        CampusHome home = open();

        // Services and Buildings have no place at Riverside
        assertEquals(List.of("Ann's Loves", "Food & Drink", "Libraries", "Study Spaces"),
                rows(home.findViewById(R.id.listCategories), (Category c) -> c.getName()));
        assertEquals("Search NGU, Riverside Campus...",
                ((TextView) home.findViewById(R.id.editTextSearchHome)).getText().toString());
        // The camera target must lie within 0.003 degrees of this latitude.
        assertEquals(-33.815, map(home.findViewById(android.R.id.content)).getCameraPosition().target.getLatitude(), 0.003);
        // The toolbar shows CampusHome's own title view only
        assertTrue(TextUtils.isEmpty(((Toolbar) home.findViewById(R.id.toolbar)).getTitle()));
    }

    @Test
    public void everyCategoryOfTheCampusIsLaidOutOnScreen() {
        sync(1);
        CampusHome home = open();

        ListView list = home.findViewById(R.id.listCategories);
        // Five items in the adapter and five child views mean every row was inflated; the last
        // row's bottom lying inside the list's height means no row is cut off.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(5, list.getChildCount());
        assertTrue(list.getChildAt(4).getBottom() <= list.getHeight());
    }

    @Test
    public void choosingACategoryListsItsPlacesAndShowsTheirMarkers() {
        sync(1);
        CampusHome home = open();

        // Row 3 is Services, as the title check below confirms.
        tapRow(home.findViewById(R.id.listCategories), 3);

        assertEquals(List.of("IT Help Desk", "Student Hub"), placeRows(home));
        assertEquals("Services", ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(List.of("IT Help Desk", "Student Hub"), markers(map(home.findViewById(android.R.id.content))));
        // The category list fragment is still found under "cList" but is no longer added.
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("cList").isAdded());
    }

    @Test
    public void sortsPlacesByNameDistanceAndLoves() throws Exception {
        // The vote comes from an account that is never signed in on this device, so sync() waits
        // for three tasks while the place's love count still includes the vote.
        http("POST", "campuses/1/places/105/votes", null, signUp("Ben"));
        sync(1);
        CampusHome home = open();
        // Sorting by loves needs the vote counts to be loaded first.
        await(home::hasVotesUpdated);
        // The fix is set before the category is chosen, so sorting by distance has a position to
        // measure from.
        locateAt(-33.8886, 151.1926);
        // Row 0 lists Coffee Cart and Library Cafe, and each sort button below reorders those same
        // two places.
        tapRow(home.findViewById(R.id.listCategories), 0);

        home.findViewById(R.id.btnAlpha).performClick();
        assertEquals(List.of("Coffee Cart", "Library Cafe"), placeRows(home));
        home.findViewById(R.id.btnDistance).performClick();
        assertEquals(List.of("Library Cafe", "Coffee Cart"), placeRows(home));
        home.findViewById(R.id.btnLove).performClick();
        assertEquals(List.of("Coffee Cart", "Library Cafe"), placeRows(home));
        ListView list = home.findViewById(R.id.listView);
        // After sorting by loves, the sort column of the top row shows its love count.
        assertEquals("1 Loves", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.textViewPlaceSelectSort)).getText().toString());
    }

    @Test
    public void searchFindsPlacesByNameAndKeyword() {
        sync(1);
        CampusHome home = open();
        RealmConfiguration store = Realm.getDefaultInstance().getConfiguration();
        // The number of open Realm instances on the default configuration before search is opened.
        int instances = Realm.getGlobalInstanceCount(store);
        home.findViewById(R.id.editTextSearchHome).performClick();
        idle();
        // Cancelled, search closes the database instances it opened
        home.findViewById(R.id.textViewCancelSearch).performClick();
        idle();
        // The count is back to its earlier value after cancelling, so every instance the search
        // opened was closed.
        assertEquals(instances, Realm.getGlobalInstanceCount(store));
        home.findViewById(R.id.editTextSearchHome).performClick();
        idle();
        TextView field = home.findViewById(R.id.editTextSearch);
        Function<POI, String> name = POI::getName;

        field.setText("coffee");
        // "coffee" finds Library Cafe, which lacks the word in its name, so keywords are matched
        // too. The order is the search's own, not alphabetical.
        assertEquals(List.of("Library Cafe", "Coffee Cart"), rows(home.findViewById(R.id.listViewSearchResults), name));
        field.setText("LIBRARY");
        // Upper-case input still matches, so matching ignores case.
        assertEquals(List.of("Main Library", "Library Cafe"), rows(home.findViewById(R.id.listViewSearchResults), name));
        // The row of the top-level place, reused for a place within it, shows its parent's name
        ListView results = home.findViewById(R.id.listViewSearchResults);
        // Row 0's view is passed back as the convertView for row 1, so the adapter reuses a
        // top-level place's row for a place inside it.
        View row = results.getAdapter().getView(1, results.getAdapter().getView(0, null, results), results);
        // Measured at an exact width of 720 pixels, so the parent-name view gets a real height; if
        // the reused row had left it collapsed, its height would be 0.
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        TextView parent = row.findViewById(R.id.txtSelectPlaceParentName);
        assertEquals("Main Library", parent.getText().toString());
        assertTrue(parent.getMeasuredHeight() > 0);
        field.setText("");
        // Clearing the field empties the results.
        assertTrue(rows(home.findViewById(R.id.listViewSearchResults), name).isEmpty());

        field.setText("hub");
        // Tapping a result closes the search and opens the place's information.
        tapRow(home.findViewById(R.id.listViewSearchResults), 0);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("seachPlaces"));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("placeInformation"));
    }

    @Test
    public void aLevelListsItsPlacesUnderTheirCategoryOrSaysNothingIsMappedThere() {
        sync(1);
        CampusHome home = open();
        Realm realm = Realm.getDefaultInstance();
        // Place 101 has levels; level 0 holds one category heading with one place under it.
        POI library = realm.where(POI.class).equalTo("id", 101L).findFirst();

        home.onLevelSelected(library.getLevels().get(0));
        idle();
        // Category headings and places share the list, and each is labelled according to its kind.
        assertEquals(List.of("Food & Drink", "Library Cafe"), rows(home.findViewById(R.id.listViewLevelContents),
                (ListItem i) -> i.isCategory() ? ((CategoryListItem) i).getCategory().getName() : ((PoiListItem) i).getPoi().getName()));
        // Row 1 is the place, not its heading; tapping it replaces the level contents with place
        // information.
        tapRow(home.findViewById(R.id.listViewLevelContents), 1);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("levelContents"));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("placeInformation"));

        // B1 has nothing on it
        home.onLevelSelected(library.getLevels().get(2));
        // The dialog is already the latest one when onLevelSelected returns, without an idle() in
        // between.
        assertEquals("It looks like there isn't anything mapped here yet!", dialogMessage());
    }

    @Test
    public void theMapExpandsToTheContentAndBackCollapsesIt() {
        sync(1);
        CampusHome home = open();
        View map = home.findViewById(R.id.mapViewMain);
        // The map's layout height before expanding, compared again after back is pressed.
        int collapsed = map.getLayoutParams().height;

        home.findViewById(R.id.btnMapClicker).performClick();
        idle();
        // Expanded, the map takes the full height of the inner content, and the expand button is
        // hidden.
        assertEquals(home.findViewById(R.id.relativeInnerContent).getHeight(), map.getLayoutParams().height);
        assertNotEquals(collapsed, map.getLayoutParams().height);
        assertEquals(View.GONE, home.findViewById(R.id.btnMapClicker).getVisibility());

        // Back collapses the map instead of finishing the activity.
        home.onBackPressed();
        idle();
        assertEquals(collapsed, map.getLayoutParams().height);
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnMapClicker).getVisibility());
        assertFalse(home.isFinishing());
    }

    @Test
    public void theLocationButtonTogglesTrackingOnTheExpandedMapOfAPlace() {
        sync(1);
        // The fix is set before the activity starts, so a location exists when the place opens.
        locateAt(-33.889, 151.193);
        CampusHome home = open();
        // Opens place 104 directly, without choosing a category first.
        home.openPlaceInformation(104);
        idle();
        home.findViewById(R.id.btnMapClicker).performClick();
        idle();
        MapboxMap map = map(home.findViewById(android.R.id.content));
        View fab = home.findViewById(R.id.location_toggle_fab);

        // Expanding over a place follows the user
        assertEquals(4, map.getTrackingSettings().getMyLocationTrackingMode());
        assertEquals(18, map.getCameraPosition().zoom, 0);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        idle();
        assertEquals(0, map.getTrackingSettings().getMyLocationTrackingMode());
        // The map control's own tracking flag follows the button as well as the map's mode.
        assertFalse(home.getMapControl().getTracking());
        fab.performClick();
        idle();
        assertEquals(4, map.getTrackingSettings().getMyLocationTrackingMode());

        // Opened again, the place still hears of each fix once
        home.openPlaceInformation(104);
        idle();
        List<String> heard = new ArrayList<>();
        // Collects only messages logged under the LOC-DIST tag; the tree is uprooted right after
        // the new fix, so no other logging is captured.
        Timber.Tree tree = new Timber.Tree() {
            @Override protected void log(int priority, String tag, String message, Throwable t) {
                if ("LOC-DIST".equals(tag)) heard.add(message);
            }
        };
        Timber.plant(tree);
        locateAt(-33.8891, 151.1931);
        Timber.uproot(tree);
        // One fix must produce exactly one message.
        assertEquals(List.of("Location changed: Home"), heard);
    }

    @Test
    public void theUZooTabShowsTheWallAndClearsItsUnreadBadge() throws Exception {
        String token = signIn("Cat");
        // Two wall comments on campus 1 are posted before sync, so the badge has unread comments
        // to count.
        http("POST", "campuses/1/comments", "{\"content\":\"Anyone at the library?\"}", token);
        http("POST", "campuses/1/comments", "{\"content\":\"Free coffee on the lawn\"}", token);
        sync(1);
        CampusHome home = open();
        View badge = home.findViewById(R.id.badgeCounterUZoo);
        // The unread count loads asynchronously, and the badge turns visible once it arrives.
        await(() -> badge.getVisibility() == View.VISIBLE);
        // Both tab fragments are looked up before any tab is chosen, so they exist from the start.
        Fragment uzoo = home.getSupportFragmentManager().findFragmentByTag("uzoo");
        Fragment vip = home.getSupportFragmentManager().findFragmentByTag("studentVip");

        home.findViewById(R.id.tabMore).performClick();
        idle();
        assertEquals(View.GONE, badge.getVisibility());
        // Opening the tab stores a new last-read time, which otherwise reads back as DEFAULT_DATE.
        assertNotEquals(app.getString(R.string.DEFAULT_DATE),
                prefs.getString(app.getString(R.string.PREFS_UZOO_LAST_READ), app.getString(R.string.DEFAULT_DATE)));
        assertFalse(uzoo.isHidden());
        home.findViewById(R.id.tabStudentVip).performClick();
        idle();
        assertTrue(uzoo.isHidden());
        assertFalse(vip.isHidden());
        home.findViewById(R.id.tabLostOnCampus).performClick();
        idle();
        // The home tab hides both other tabs' fragments; it does not remove them.
        assertTrue(uzoo.isHidden() && vip.isHidden());
    }

    @Test
    public void theUZooBadgeCountsTheCommentsPostedSinceTheLastRead() throws Exception {
        String token = signIn("Fay");
        // This comment's created_at becomes the last-read time, so this comment itself counts as
        // read.
        JSONObject read = new JSONObject(http("POST", "campuses/1/comments", "{\"content\":\"Seen\"}", token)).getJSONObject("data");
        prefs.edit().putString(app.getString(R.string.PREFS_UZOO_LAST_READ), read.getString("created_at")).apply();
        // The server's times are to the second
        Thread.sleep(1100);
        // Only this comment, posted over a second later, is unread at the first open.
        http("POST", "campuses/1/comments", "{\"content\":\"New\"}", token);
        sync(1);

        // Each round opens a new activity. The first sees 1 unread comment; the "Newer" comment
        // posted at the end of that round raises the second round's count to 2.
        for (int unread = 1; unread <= 2; unread++) {
            View badge = open().findViewById(R.id.badgeCounterUZoo);
            await(() -> badge.getVisibility() == View.VISIBLE);
            // badgeCount is a private field of BadgeCounterView, so it is read by reflection.
            Field count = BadgeCounterView.class.getDeclaredField("badgeCount");
            count.setAccessible(true);
            assertEquals(unread, count.getInt(badge));
            http("POST", "campuses/1/comments", "{\"content\":\"Newer\"}", token);
        }
    }

    @Test
    public void eachStartStoresTheUsersLovesOnceSoAnUnloveAfterARestartTakes() throws Exception {
        String token = signIn("Gil");
        // The signed-in user loves place 101 before sync.
        http("POST", "campuses/1/places/101/votes", null, token);
        sync(1);
        Field userVotesUpdated = CampusHome.class.getDeclaredField("userVotesUpdated");
        userVotesUpdated.setAccessible(true);
        CampusHome home = null;
        // Three starts, each waited on until its private userVotesUpdated field is true, so each
        // start finishes storing the votes before the next; the last activity is kept.
        for (int start = 0; start < 3; start++) {
            CampusHome started = home = open();
            await(() -> { try { return userVotesUpdated.getBoolean(started); } catch (IllegalAccessException e) { throw new AssertionError(e); } });
        }

        // Row 0 is the user's loves category, and it holds only the loved place.
        tapRow(home.findViewById(R.id.listCategories), 0);
        assertEquals(List.of("Main Library"), placeRows(home));
        // Opening the place shows its love button already in the loved state.
        tapRow(home.findViewById(R.id.listView), 0);
        TextView love = home.findViewById(R.id.fBtnVoteLove);
        assertEquals("You love this!", love.getText().toString());
        love.performClick();
        // Unloving is asynchronous; the button text changes once the server has answered.
        await(() -> love.getText().toString().equals("Vote Love"));
        home.onBackPressed();
        idle();
        // Back on the loves list, the place is gone, so no copy of the love stored by an earlier
        // start remains.
        assertTrue(placeRows(home).isEmpty());
    }

    @Test
    public void theSettingsIconOpensMoreOnTheBackStack() {
        sync(1);
        CampusHome home = open();

        home.findViewById(R.id.toolbar_settings_img).performClick();
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("moreTab").isAdded());
        home.onBackPressed();
        idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("moreTab"));
    }

    @Test
    public void changingCampusFetchesItsPlacesStoresItAndRestarts() throws Exception {
        signIn("Dan");
        sync(1);
        CampusHome home = open();
        Campus riverside = Realm.getDefaultInstance().where(Campus.class).equalTo("id", 2).findFirst();

        // Offline nothing changes
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the online capabilities so they can be restored after the offline check.
        Network network = connectivity.getActiveNetwork();
        NetworkCapabilities online = connectivity.getNetworkCapabilities(network);
        // Null capabilities make the device count as offline.
        shadowOf(connectivity).setNetworkCapabilities(network, null);
        home.onCampusSelected(riverside, "map");
        assertEquals("Error reaching server - please check your network connection!", dialogMessage());
        // The stored campus is still 1 after the offline attempt.
        assertEquals(1, prefs.getInt(app.getString(R.string.USER_CAMPUS), -1));

        shadowOf(connectivity).setNetworkCapabilities(network, online);
        // A failed fetch of the new campus's places lets go of the screen and says so
        Campus unknown = new Campus();
        unknown.setId(9);
        home.onCampusSelected(unknown, "map");
        // Right after the call, the latest dialog is the progress dialog; once it closes, the
        // error dialog replaces it.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        assertEquals("Error reaching server - please check your network connection!", dialogMessage());

        home.onCampusSelected(riverside, "map");
        // Holds the started intent so the lambda below can hand it out.
        Intent[] next = new Intent[1];
        // Past the permission requests of the map
        await(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null && next[0].getComponent() != null);

        assertEquals(CampusHome.class.getName(), next[0].getComponent().getClassName());
        // The restart clears the back stack and starts the activity in a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next[0].getFlags());
        assertEquals(2, prefs.getInt(app.getString(R.string.USER_CAMPUS), -1));
        List<String> places = new ArrayList<>();
        for (POI place : Realm.getDefaultInstance().where(POI.class).findAll()) places.add(place.getName());
        // The store now holds only the second campus's places, and campus 1's places are gone.
        assertEquals(List.of("Riverside Library", "Riverside Canteen"), places);
    }

    @Test
    public void placeScreenShowsThePlaceItIsOpenedWith() {
        sync(1);
        // Even with no campus stored
        prefs.edit().remove(app.getString(R.string.USER_CAMPUS)).apply();
        // The place id travels as a long extra named "placeID".
        Intent intent = new Intent(app, PlaceScreen.class).putExtra("placeID", 104L);
        PlaceScreen screen = Robolectric.buildActivity(PlaceScreen.class, intent).setup().get();
        idle();

        assertEquals("Student Hub", ((TextView) screen.findViewById(R.id.textViewPlaceNameTitle)).getText().toString());
        // Only the opened place is marked on this screen's map.
        assertEquals(List.of("Student Hub"), markers(map(screen.findViewById(android.R.id.content))));
    }
}
