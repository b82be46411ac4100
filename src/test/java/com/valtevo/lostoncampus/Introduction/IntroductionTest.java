/*
 * Drives the Introduction activity's sign-up, login and forgotten-password flows through their
 * pages under Robolectric, against the stub API server. Helpers find views on the current page,
 * click and then drain the main looper, and read the stub's record of sent mails. Accounts are
 * seeded over plain HTTP. The tests follow the pager's page index to check where each step leads,
 * and use await wherever the app works in the background.
 */
package com.valtevo.lostoncampus.Introduction;

import static com.valtevo.lostoncampus.Introduction.IntroTesting.await;
import static com.valtevo.lostoncampus.Introduction.IntroTesting.http;
import static com.valtevo.lostoncampus.Introduction.IntroTesting.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.mapbox.mapboxsdk.Mapbox;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.features.campus_home.CampusHome;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class IntroductionTest {

    private static ApiServer api;
    private Application app;
    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        api = ApiServer.start(0);
        System.setProperty("lostoncampus.api", api.baseUrl());
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
        // Granting location and phone-state permissions up front lets the location page move
        // straight on when Next is pressed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    /** The app reads the server's address when it starts, so each test's app gets a fresh server. */
    @After
    public void restartServer() throws Exception {
        api.stop();
        // startServer also rewrites the system property, since the fresh server may listen at a
        // different address.
        startServer();
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    private Introduction start(AuthFlowType flow) {
        Intent intent = new Intent(app, Introduction.class).putExtra(app.getString(R.string.INTENT_INTRODUCTION), flow);
        // setup() takes the activity through create, start and resume, so its pager and first page
        // exist on return.
        return Robolectric.buildActivity(Introduction.class, intent).setup().get();
    }

    private static ViewPager pager(Introduction intro) {
        return intro.findViewById(R.id.viewPagerIntroduction);
    }

    private static <T extends View> T view(Introduction intro, int id) {
        // Looks only inside the fragment currently shown, so an id from another page is not found
        // until the pager has moved there.
        return intro.getCurrentFragment().getView().findViewById(id);
    }

    private static void click(Introduction intro, int id) {
        view(intro, id).performClick();
        // Idling runs whatever the click posted to the main thread before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String loaderText(Introduction intro) {
        return ((TextView) intro.findViewById(R.id.textViewOverlayLoaderStatus)).getText().toString();
    }

    private void assertMarkedRed(View field) {
        // Constant states are compared because each getDrawable call may return a new Drawable
        // instance that shares the same state.
        assertSame(app.getDrawable(R.drawable.input_field_background_red).getConstantState(),
                field.getBackground().getConstantState());
    }

    private int mails(String email) {
        // Counts the stub's recorded mails that mention the address; this is how sends are
        // observed.
        return (int) api.mails().stream().filter(m -> m.contains(email)).count();
    }

    private void account(String email, String firstName, boolean verified) throws Exception {
        http("POST", api.baseUrl() + "users", "{\"email\":\"" + email + "\",\"password\":\"secret1\",\"first_name\":\"" + firstName + "\"}");
        if (verified) {
            // Requesting the verify link marks the account verified, as following the mailed link
            // would.
            http("GET", api.baseUrl() + "verify?email=" + email, null);
        }
    }

    private static void login(Introduction intro, String email, String password) {
        ((EditText) view(intro, R.id.editTextIntroLoginEmail)).setText(email);
        ((EditText) view(intro, R.id.editTextIntroLoginPassword)).setText(password);
        click(intro, R.id.fBtnIntroLogin);
    }

    @Test
    public void signUpByEmailGathersTheProfileCreatesAndVerifiesTheAccountAndOpensCampusHome() throws Exception {
        // The campuses Initialize would have synced
        JSONArray json = new JSONObject(http("GET", api.baseUrl() + "campuses", null)).getJSONArray("data");
        List<Campus> campuses = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            campuses.add(new Campus(json.getJSONObject(i)));
        }
        // Stored in the default Realm, where the campus page is expected to find them.
        Realm.getDefaultInstance().executeTransaction(realm -> campuses.forEach(realm::copyToRealmOrUpdate));
        Location nearRiverside = new Location("test");
        nearRiverside.setLatitude(-33.81);
        nearRiverside.setLongitude(151.0);
        // A last known location near one campus decides which campus the list puts first.
        Mapbox.getLocationEngine().setLastLocation(nearRiverside);
        Introduction intro = start(AuthFlowType.SIGN_UP_EMAIL);

        click(intro, R.id.fBtnStudentTypeCurrent);
        // Choosing current student moves from page 0 to page 1, the user info page.
        assertEquals(1, pager(intro).getCurrentItem());

        // User info: Next is enabled only once sex, start year and area are chosen
        View next = view(intro, R.id.fBtnIntroUserInfoNext);
        assertFalse(next.isEnabled());
        for (int id : new int[]{R.id.spinnerGender, R.id.spinnerYears, R.id.spinnerAreaOfStudy}) {
            ((Spinner) view(intro, id)).setSelection(1);
            // Idling after each selection lets the spinner's listener run before the next one is
            // set.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(next.isEnabled());
        click(intro, R.id.fBtnIntroUserInfoNext);
        assertEquals("Male", prefs.getString(app.getString(R.string.USER_GENDER), null));
        // Position 1 of the years spinner is stored as ten years before the current year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 10, prefs.getInt(app.getString(R.string.USER_START_YEAR), -1));
        assertEquals(1, prefs.getInt(app.getString(R.string.USER_STUDY_FIRST), -1));

        // Location permissions are held: Next moves on one page
        click(intro, R.id.fBtnIntroLocationNext);
        // From page 1 the path runs to 2 (location) and then 3 (campus list). The email page is 4,
        // terms 5 and verification 6.
        assertEquals(3, pager(intro).getCurrentItem());

        // Campus list: the nearest campus first; YES stores it
        ListView list = view(intro, R.id.listViewIntroCampus);
        assertEquals("Riverside Campus", ((Campus) list.getAdapter().getItem(0)).getName());
        // The row click opens a dialog, found below as the latest one shown; the page advances to
        // 4 only after its positive button is pressed.
        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 2 is the id the stub gives that campus.
        assertEquals(2, prefs.getInt(app.getString(R.string.USER_CAMPUS), -1));
        assertEquals(4, pager(intro).getCurrentItem());

        // Email details: a bad email is marked and holds the page
        ((EditText) view(intro, R.id.editTextIntroFirstName)).setText("Sam");
        ((EditText) view(intro, R.id.editTextIntroLastName)).setText("Lee");
        ((EditText) view(intro, R.id.editTextIntroPassword)).setText("secret1");
        ((EditText) view(intro, R.id.editTextIntroEmail)).setText("sam@example");
        click(intro, R.id.fBtnIntroEmailDetailsNext);
        // An address with no dot after the @ is rejected, so the pager stays on page 4.
        assertEquals(4, pager(intro).getCurrentItem());
        assertMarkedRed(view(intro, R.id.editTextIntroEmail));
        ((EditText) view(intro, R.id.editTextIntroEmail)).setText("sam@example.edu");
        click(intro, R.id.fBtnIntroEmailDetailsNext);

        // Terms, then verification: the account is created and the mail sent; resend sends another
        click(intro, R.id.fBtnIntroTermsAgree);
        assertEquals(6, pager(intro).getCurrentItem());
        // Account creation and the mail happen in the background, so the count is polled rather
        // than checked at once.
        await(() -> mails("sam@example.edu") == 1);
        click(intro, R.id.fBtnIntroVerificationResend);
        await(() -> mails("sam@example.edu") == 2);

        // Change email goes back to the email page; the account is made again with the new one
        click(intro, R.id.fBtnIntroVerificationChange);
        // The earlier address keeps its two mails; after the second account is made, only the new
        // address's count is checked.
        assertEquals(4, pager(intro).getCurrentItem());
        ((EditText) view(intro, R.id.editTextIntroEmail)).setText("sam.lee@example.edu");
        click(intro, R.id.fBtnIntroEmailDetailsNext);
        click(intro, R.id.fBtnIntroTermsAgree);
        await(() -> mails("sam.lee@example.edu") == 1);

        // Following the mail's link verifies it; the polling notices and the account is finished
        http("GET", api.baseUrl() + "verify?email=sam.lee@example.edu", null);
        // Waits until the app's polling sees the account verified and starts its next activity.
        Intent home = nextActivity(intro);
        assertEquals(CampusHome.class.getName(), home.getComponent().getClassName());
        // The read defaults to true, so false shows the flag was actually written.
        assertFalse(prefs.getBoolean(app.getString(R.string.PREFS_SIGN_UP_REQUIRED), true));
        // The student type as the server recorded it, stored from its reply
        assertEquals("Current Student", prefs.getString(app.getString(R.string.USER_STUDENT_TYPE), null));
    }

    @Test
    public void loginTellsAWrongPasswordAnUnverifiedAndAVerifiedAccountApart() throws Exception {
        // One verified and one unverified account, both with password secret1, exist before the
        // login page opens.
        account("ann@example.edu", "Ann", true);
        account("ben@example.edu", "Ben", false);
        Introduction intro = start(AuthFlowType.LOGIN_USER);

        login(intro, "ann@example.edu", "wrong");
        // A wrong password is reported through the loader's text and leaves the login page
        // showing.
        await(() -> loaderText(intro).equals("Login Failed! - Incorrect details"));
        assertEquals(0, pager(intro).getCurrentItem());

        login(intro, "ann@example.edu", "secret1");
        await(() -> pager(intro).getCurrentItem() == 1);
        assertEquals("Welcome Ann", loaderText(intro));
        // A verified login moves to page 1 of a six-page flow.
        assertEquals(6, pager(intro).getAdapter().getCount());

        // An unverified account goes on with the verification page added at the end
        Introduction unverified = start(AuthFlowType.LOGIN_USER);
        login(unverified, "ben@example.edu", "secret1");
        await(() -> pager(unverified).getCurrentItem() == 1);
        assertEquals(7, pager(unverified).getAdapter().getCount());
    }

    @Test
    public void forgotPasswordMailsAReminderToTheTypedEmailAndRefusesAnEmptyOne() throws Exception {
        account("gus@example.edu", "Gus", true);
        Introduction intro = start(AuthFlowType.LOGIN_USER);
        EditText email = view(intro, R.id.editTextIntroLoginEmail);

        email.setText("gus@example.edu");
        click(intro, R.id.textViewIntroLoginForgot);
        await(() -> loaderText(intro).equals("Password reminder sent! - Please check your email."));
        // The stub records each mail as an entry naming the recipient and subject, so the exact
        // entry is checked.
        assertTrue(api.mails().contains("To gus@example.edu: password reminder"));

        // An empty email is marked, and no request follows whose failure would be told
        email.setText("");
        click(intro, R.id.textViewIntroLoginForgot);
        assertMarkedRed(email);
        // The pause and idle would give a request, had one been sent, time to finish and change
        // the loader text. The text left from the earlier reminder shows that none was sent.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Password reminder sent! - Please check your email.", loaderText(intro));
    }

    @Test
    public void loginMarksEmptyFieldsAndReportsAnUnreachableServer() {
        Introduction intro = start(AuthFlowType.LOGIN_USER);
        click(intro, R.id.fBtnIntroLogin);
        assertMarkedRed(view(intro, R.id.editTextIntroLoginEmail));
        assertMarkedRed(view(intro, R.id.editTextIntroLoginPassword));
        // Empty fields are marked before any request is made, and the page does not move.
        assertEquals(0, pager(intro).getCurrentItem());

        // Stopping the stub makes the next login fail to connect. restartServer, run after the
        // test, brings a server back for the next one.
        api.stop();
        login(intro, "ann@example.edu", "secret1");
        await(() -> loaderText(intro).startsWith("Login Failed! - Error connecting to server."));
    }
}
