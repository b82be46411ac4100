/*
 * Drives the More tab, account editing, logout and the web view tab of CampusHome under
 * Robolectric against the stub API server. As in PlaceInformationTest, one server serves the whole
 * class and a newly signed-up home is built before each test. Preferences are found by key strings
 * from resources and clicked directly, and dialog buttons are pressed on the latest AlertDialog.
 * Outcomes are checked through started intents, the app's preferences, the Realm store and the
 * user record fetched back from the server.
 */
package com.valtevo.lostoncampus;

import static com.valtevo.lostoncampus.PlaceTesting.await;
import static com.valtevo.lostoncampus.PlaceTesting.click;
import static com.valtevo.lostoncampus.PlaceTesting.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.Mapbox;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.Introduction.Welcome;
import com.valtevo.lostoncampus.features.campus_home.CampusHome;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Rebuilt before every test by openHome; the tab and fragment lookups go through it.
     */
    private CampusHome home;

    @BeforeClass
    public static void startServer() throws Exception {
        PlaceTesting.startServer();
    }

    @AfterClass
    public static void stopServer() {
        PlaceTesting.stopServer();
    }

    @Before
    public void openHome() throws Exception {
        home = PlaceTesting.home();
    }

    private Fragment added(String tag) {
        idle();
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Opens the More tab from the toolbar's settings image; click idles, and added idles again
     * before looking up the tag.
     */
    private MorePreferenceFragment more() {
        click(home.findViewById(R.id.toolbar_settings_img));
        return (MorePreferenceFragment) added("moreTab");
    }

    /**
     * Preference keys are string resources, so the id is resolved to its string first; the result
     * is null when the screen has no such key.
     */
    private Preference pref(PreferenceFragmentCompat screen, int key) {
        return screen.findPreference(home.getString(key));
    }

    private void tap(Preference preference) {
        preference.performClick();
        idle();
    }

    /**
     * Clicks a button, given as a DialogInterface constant, on the most recent dialog; that dialog
     * must be an AppCompat AlertDialog or the cast fails.
     */
    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * The current user as the server holds it, fetched with the token the app stored, so it shows
     * which edits reached the server.
     */
    private JSONObject me() throws Exception {
        return new JSONObject(PlaceTesting.http("GET", "users/me",
                PlaceTesting.prefs().getString(home.getString(R.string.USER_TOKEN), null), null)).getJSONObject("data");
    }

    @Test
    public void moreShowsTheVersionAndCampusesAndOpensPrivacyAboutAndGeneralFeedback() {
        MorePreferenceFragment more = more();
        assertEquals("Lost On Campus - v4.6.3", pref(more, R.string.PREFS_ITEM_KEY_VERSION).getSummary());
        // Both campus entries show the institution's short name with the campus name of the campus
        // set at sign-up.
        assertEquals("NGU, City Campus", pref(more, R.string.PREFS_ITEM_KEY_MAP_CAMPUS).getSummary());
        assertEquals("NGU, City Campus", pref(more, R.string.PREFS_ITEM_KEY_ATTENDING_CAMPUS).getSummary());

        tap(pref(more, R.string.PREFS_ITEM_KEY_PRIVACY));
        // Privacy and about each open an ACTION_VIEW intent, which Robolectric records instead of
        // starting.
        assertEquals("https://campusguide.example/privacy", shadowOf(home).getNextStartedActivity().getDataString());
        tap(pref(more, R.string.PREFS_ITEM_KEY_ABOUT));
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertTrue(about.getDataString().startsWith("https://campusguide.example/"));

        tap(pref(more, R.string.PREFS_ITEM_KEY_FEEDBACK));
        FeedbackFragment feedback = (FeedbackFragment) added("feedbackScreen");
        ((EditText) feedback.getView().findViewById(R.id.editTextFeedback)).setText("Love the app");
        click(feedback.getView().findViewById(R.id.fBtnFeedbackSend));
        await(() -> PlaceTesting.server.feedback().size() == 1);
        JsonObject sent = PlaceTesting.server.feedback().get(0);
        assertEquals("Love the app", sent.get("message").getAsString());
        // Feedback sent from the More tab is general, so no place id goes with it, unlike feedback
        // from a place screen.
        assertFalse(sent.has("place_id"));
    }

    @Test
    public void mapCampusListsCampusesNearestFirstAndTheConfirmedChoiceChangesTheCampus() {
        Location riverside = new Location("test");
        riverside.setLatitude(-33.815);
        riverside.setLongitude(151.003);
        // The last location is set before the list opens, so the list is ordered by distance from
        // this point.
        Mapbox.getLocationEngine().setLastLocation(riverside);
        tap(pref(more(), R.string.PREFS_ITEM_KEY_MAP_CAMPUS));

        ListView campuses = added("campusList").getView().findViewById(R.id.listViewCampuses);
        assertEquals(2, campuses.getCount()); // Eastvale has no Lost On Campus
        // Rows are built straight from the adapter with no layout pass; row 0 must be the campus
        // nearest the location.
        TextView first = campuses.getAdapter().getView(0, null, campuses).findViewById(R.id.txtCampusLocation);
        assertEquals("Riverside Campus", first.getText().toString());
        assertEquals(android.view.View.VISIBLE, campuses.getAdapter().getView(1, null, campuses)
                .findViewById(R.id.imgCampusSelected).getVisibility()); // City, the current campus
        // Tapping only asks for confirmation; the campus changes on the positive button.
        campuses.performItemClick(null, 0, 0);
        assertEquals("Set Northgate, Riverside Campus as your map campus?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);

        // The confirmed change restarts CampusHome; the new campus id is saved and the store then
        // holds that campus's two places.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(CampusHome.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, PlaceTesting.prefs().getInt(home.getString(R.string.USER_CAMPUS), -1));
        assertEquals(2, Realm.getDefaultInstance().where(POI.class).findAll().size());
    }

    @Test
    public void accountDetailsLoadFromTheServerAndEditsAreSavedToIt() throws Exception {
        tap(pref(more(), R.string.PREFS_ITEM_KEY_EDIT_ACCOUNT));
        AccountPreferencesFragment account = (AccountPreferencesFragment) added("userDetails");
        // Account fields arrive from the server asynchronously, so the first-name summary is
        // polled until it shows the signed-up name.
        await(() -> "Ann".equals(String.valueOf(pref(account, R.string.USER_FIRST_NAME).getSummary())));
        assertEquals("Lee", pref(account, R.string.USER_LAST_NAME).getSummary());
        assertEquals("Female", pref(account, R.string.USER_GENDER).getSummary());

        ((EditTextPreference) pref(account, R.string.USER_FIRST_NAME)).setText("Anna");
        ((ListPreference) pref(account, R.string.USER_GENDER)).setValue("Other");
        ((ListPreference) pref(account, R.string.USER_STUDENT_TYPE)).setValue("International");
        ((ListPreference) pref(account, R.string.USER_STUDY_TYPE)).setValue("University");
        ((ListPreference) pref(account, R.string.USER_WILL_DO_POSTGRAD)).setValue("Yes");
        ((EditTextPreference) pref(account, R.string.USER_COURSE)).setText("Law");
        ((ListPreference) pref(account, R.string.USER_START_YEAR_STRING)).setValue("2022");
        ((ListPreference) pref(account, R.string.USER_END_YEAR_STRING)).setValue("2025");
        ((ListPreference) pref(account, R.string.USER_STUDY_FIRST_STRING)).setValue("5");
        ((ListPreference) pref(account, R.string.USER_STUDY_SECOND_STRING)).setValue("7");
        // Study areas are stored as ids, so the value 5 shows its matching label as the summary.
        assertEquals("Law", pref(account, R.string.USER_STUDY_FIRST_STRING).getSummary());
        // Edits mark the screen unsaved until the save action runs.
        assertFalse(account.isSaved());

        Toolbar toolbar = account.getView().findViewById(R.id.toolbar);
        // The loop clicks every ImageButton among the toolbar's direct children.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                click(toolbar.getChildAt(i)); // the check icon
            }
        }
        // The screen removes itself once the save has gone through, so its disappearance marks the
        // end of the request.
        await(() -> added("userDetails") == null);
        JSONObject me = me();
        assertEquals("Anna", me.getString("first_name"));
        assertEquals("Other", me.getString("gender"));
        assertEquals("International", me.getString("student_type"));
        assertEquals("Yes", me.getString("will_do_postgrad"));
        assertEquals("Law", me.getString("course"));
        // Years chosen as strings reach the server as integers, and each area of study as an
        // object with its id.
        assertEquals(2022, me.getInt("start_year"));
        assertEquals(2025, me.getInt("graduation_year"));
        assertEquals(5, me.getJSONObject("area_of_study").getInt("id"));
        assertEquals(7, me.getJSONObject("second_area_of_study").getInt("id"));
    }

    @Test
    public void unsavedAccountChangesAskToSaveOrNot() throws Exception {
        tap(pref(more(), R.string.PREFS_ITEM_KEY_EDIT_ACCOUNT));
        AccountPreferencesFragment account = (AccountPreferencesFragment) added("userDetails");
        await(() -> "Ann".equals(String.valueOf(pref(account, R.string.USER_FIRST_NAME).getSummary())));
        ((EditTextPreference) pref(account, R.string.USER_FIRST_NAME)).setText("Bo");

        // Going back with unsaved edits asks first instead of leaving.
        home.onBackPressed();
        idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Unsaved changes detected. Would you like to save these details?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE); // Dont Save
        assertNull(added("userDetails"));
        // Not saving closes the screen and leaves the server's first name as it was at sign-up.
        assertEquals("Ann", me().getString("first_name"));
    }

    @Test
    public void logoutClearsTheStoreAndPrefsAndReturnsToWelcome() {
        tap(pref(more(), R.string.PREFS_ITEM_KEY_LOGOUT));
        // Logout only starts after the confirmation's positive button.
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(Welcome.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Every preference, the token included, is removed and the store emptied, and the home
        // finishes after starting the welcome screen.
        assertTrue(PlaceTesting.prefs().getAll().isEmpty());
        assertEquals(0, Realm.getDefaultInstance().where(POI.class).findAll().size());
    }

    @Test
    public void studentVipTabLoadsThePageWithTheTokenAndItsButtonsActOnTheWebView() {
        click(home.findViewById(R.id.tabStudentVip));
        // The tab shows its fragment under the studentVip tag, visible, with the page loaded using
        // the user's token in an Authorization header.
        StudentVipFragment vip = (StudentVipFragment) added("studentVip");
        assertFalse(vip.isHidden());
        WebView web = vip.getWebView();
        String token = PlaceTesting.prefs().getString(home.getString(R.string.USER_TOKEN), null);
        assertEquals("https://unihub.example/canvas", shadowOf(web).getLastLoadedUrl());
        assertEquals("Token " + token, shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));

        web.loadUrl("https://unihub.example/canvas/news");
        // The shadow web view keeps no history of its own, so canGoBack is forced true to give the
        // back button a page to return to.
        shadowOf(web).setCanGoBack(true);
        click(vip.getView().findViewById(R.id.actionButtonBack));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        click(vip.getView().findViewById(R.id.actionButtonRefresh));
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Home loads the start page again, with the same header, instead of stepping back through
        // history.
        click(vip.getView().findViewById(R.id.actionButtonHome));
        assertEquals("https://unihub.example/canvas", shadowOf(web).getLastLoadedUrl());
        assertEquals("Token " + token, shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        click(vip.getView().findViewById(R.id.actionButtonShare));
        // Share sends the start page's address through a chooser, as the text of the wrapped
        // intent.
        Intent email = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://unihub.example/canvas", email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
