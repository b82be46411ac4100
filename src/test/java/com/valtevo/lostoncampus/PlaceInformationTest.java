/*
 * Drives the place information screen inside a Robolectric CampusHome against the stub API server
 * and checks what it shows and what its taps start. One server runs for the whole class. Each test
 * gets a newly signed-up user and home from PlaceTesting.home(). Input goes in through clicks,
 * sensor events, the Mapbox last location and direct edits to the Realm store. Results are read
 * from views, started intents, the store and the server's own replies. Any step that waits on the
 * network is polled with await, not a single fixed idle.
 */
package com.valtevo.lostoncampus;

import static com.valtevo.lostoncampus.PlaceTesting.await;
import static com.valtevo.lostoncampus.PlaceTesting.click;
import static com.valtevo.lostoncampus.PlaceTesting.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mapbox.mapboxsdk.Mapbox;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.poiHours;
import com.valtevo.lostoncampus.Database.Models.Vote;
import com.valtevo.lostoncampus.features.campus_home.CampusHome;

import com.google.gson.JsonObject;

import io.realm.Realm;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceInformationTest {

    /**
     * Rebuilt before every test by openHome; all fragment lookups go through its fragment manager.
     */
    private CampusHome home;

    /**
     * Runs once before the first test and stops after the last, so every test in the class talks
     * to the same server instance.
     */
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

    /**
     * Asks the home to show a place by id, runs the main looper so the fragment transaction
     * completes, then fetches the fragment by its tag; the result is null if nothing was added
     * under that tag.
     */
    private PlaceInformationFragment open(long id) {
        home.openPlaceInformation(id);
        idle();
        return (PlaceInformationFragment) home.getSupportFragmentManager().findFragmentByTag("placeInformation");
    }

    /**
     * Reads a TextView's text; a missing view id ends in a NullPointerException, so checks for an
     * absent view call findViewById directly.
     */
    private String text(PlaceInformationFragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /**
     * Idles first so a click's pending fragment transaction has run before the lookup; null means
     * nothing is shown under the tag.
     */
    private Fragment added(String tag) {
        idle();
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Reads a place's vote count straight from the server, without a token, from data.votes in the
     * JSON reply.
     */
    private int serverVotes(long place) throws Exception {
        return new JSONObject(PlaceTesting.http("GET", "campuses/1/places/" + place + "/votes", null, null))
                .getJSONObject("data").getInt("votes");
    }

    @Test
    public void showsNameDescriptionParentAndEachDaysHoursWithTodaysStatus() {
        PlaceInformationFragment cafe = open(102);
        assertEquals("Library Cafe", text(cafe, R.id.textViewPlaceInformationName));
        assertEquals("Coffee and sandwiches by the library doors.", text(cafe, R.id.textViewPlaceInformationDescription));
        assertEquals("Main Library (G)", text(cafe, R.id.textViewPlaceInformationParent));
        // Tapping the parent line opens the parent place as a new information screen under the
        // same tag.
        click(cafe.getView().findViewById(R.id.textViewPlaceInformationParent));

        PlaceInformationFragment library = (PlaceInformationFragment) added("placeInformation");
        assertEquals("Main Library", text(library, R.id.textViewPlaceInformationName));
        // A top-level place has no parent view in its layout at all, not just an empty one.
        assertNull(library.getView().findViewById(R.id.textViewPlaceInformationParent));
        // Each day's row shows opening and closing time in 12-hour form; a closed day shows N/A.
        assertEquals("8:00 AM - 10:00 PM", text(library, R.id.textViewMondayTime));
        assertEquals("10:00 AM - 5:00 PM", text(library, R.id.textViewSaturdayTime));
        assertEquals("N/A", text(library, R.id.textViewSundayTime));
        // Seed hours: 08:00-22:00 Mon-Thu, 08:00-20:00 Fri, 10:00-17:00 Sat, closed Sun.
        LocalDateTime now = LocalDateTime.now();
        DayOfWeek day = now.getDayOfWeek();
        // Today's expected hours come from the seed table above; on a Friday open is 8 and close
        // is 20, so at 21:30 the status must read Now Closed.
        int open = day == DayOfWeek.SATURDAY ? 10 : 8;
        int close = day == DayOfWeek.SATURDAY ? 17 : day == DayOfWeek.FRIDAY ? 20 : 22;
        // Only the prefix is checked in the open cases, because the remaining time depends on the
        // minute the test runs.
        String status = text(library, R.id.textViewCloseIn);
        if (day == DayOfWeek.SUNDAY) {
            assertEquals("Not open today", status);
        } else if (now.getHour() < open) {
            assertTrue(status, status.startsWith("Opens in "));
        } else if (now.getHour() >= close) {
            assertEquals("Now Closed", status);
        } else {
            assertTrue(status, status.startsWith("Closes in "));
        }
    }

    @Test
    public void hoursPastMidnightShowOpenUntilTheirClose() throws Exception {
        // Every day runs from 18:00 to 02:00 the next morning, so the closing time is earlier on
        // the clock than the opening.
        JSONObject late = new JSONObject();
        for (DayOfWeek d : DayOfWeek.values()) {
            late.put(d.name().toLowerCase() + "_opening", "18:00").put(d.name().toLowerCase() + "_closing", "02:00");
        }
        poiHours hours = new poiHours(late);
        // The hours are written to place 101 in the store before the screen opens, so the screen
        // reads the overnight hours from Realm.
        Realm.getDefaultInstance().executeTransaction(r -> r.where(POI.class).equalTo("id", 101L).findFirst().setHours(hours));
        TimeZone zone = TimeZone.getDefault();
        long utc = System.currentTimeMillis() % 86_400_000L; // a zone where it is 01:15 now:
        // The offset shifts the UTC time of day to 4,500,000 ms, which is 01:15, and floorMod
        // keeps it between minus and plus 12 hours; at 10:00 UTC, 4.5M − 36M + 43.2M = 11.7M,
        // minus 43.2M gives −31.5M ms, that is −8 h 45 min, and 10:00 − 8:45 is 01:15.
        TimeZone.setDefault(new SimpleTimeZone((int) (Math.floorMod(4_500_000L - utc + 43_200_000L, 86_400_000L) - 43_200_000L), "late"));
        try { // about 45 minutes left
            // At 01:15 the place is still inside the previous evening's opening, so the screen
            // must count down to 02:00, about 45 minutes away.
            String status = text(open(101), R.id.textViewCloseIn);
            assertTrue(status, status.startsWith("Closes in 4"));
        } finally {
            // The default zone is global to the JVM, so it is put back even when the assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void levelTapOpensItsContentsOrWhoopsWhenNothingIsMappedThere() {
        // The place lists three levels; performItemClick takes position and id and is given no row
        // view.
        ListView levels = open(101).getView().findViewById(R.id.listPlaceInformationLevels);
        assertEquals(3, levels.getCount());
        levels.performItemClick(null, 0, 0); // B1 (order -1): nothing there
        // The latest shown dialog is the one checked, so it is dismissed before the next tap.
        Dialog whoops = ShadowDialog.getLatestDialog();
        assertTrue(whoops.isShowing());
        assertEquals("It looks like there isn't anything mapped here yet!",
                ((TextView) whoops.findViewById(android.R.id.message)).getText().toString());
        whoops.dismiss();
        levels.performItemClick(null, 1, 1); // G: the Library Cafe
        // A level with mapped places opens the level contents screen instead of the dialog.
        assertNotNull(added("levelContents"));
    }

    @Test
    public void aReusedLevelRowShowsItsOwnParentName() {
        // Moves place 105 onto level 1001 so it appears in the level list opened below, as its
        // third row, next to a place that has a building.
        Realm.getDefaultInstance().executeTransaction(r -> r.where(POI.class).equalTo("id", 105L).findFirst().setLevelId(1001));
        open(101).getView().<ListView>findViewById(R.id.listPlaceInformationLevels).performItemClick(null, 1, 1);
        ListView rows = added("levelContents").getView().findViewById(R.id.listViewLevelContents);
        // Rows are bound in this order on purpose: the no-building row is drawn first, then its
        // view is passed back as the convertView for a row that has a parent, as a scrolling list
        // recycles rows.
        View row = rows.getAdapter().getView(2, null, rows); // Coffee Cart, in no building
        row = rows.getAdapter().getView(1, row, rows); // Library Cafe, in the Main Library
        TextView parent = row.findViewById(R.id.txtSelectPlaceParentName);
        assertEquals("Main Library", parent.getText().toString());
        // Measuring at a fixed width checks that the parent name line takes up space again after
        // the earlier binding, not only that its text is set.
        row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(parent.getMeasuredHeight() > 0);
    }

    @Test
    public void linkTapOpensItsUrlAndPhotoTapOpensTheGalleryAtThatPhoto() {
        PlaceInformationFragment library = open(101);
        ListView links = library.getView().findViewById(R.id.listViewLinks);
        assertEquals(2, links.getCount());
        // Position 1 is the second link; its URL goes out as an ACTION_VIEW intent, which
        // Robolectric records instead of starting.
        links.performItemClick(null, 1, 1);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://library.northgate.example/rooms", view.getDataString());

        ViewPager pager = library.getView().findViewById(R.id.pagerGallery);
        assertEquals(2, pager.getAdapter().getCount());
        // Only pages the pager has already created are its children; captions carry index and
        // total, so the second of two photos is the one captioned (2/2).
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.textViewGalleryCaption)).getText().toString().equals("Reading room (2/2)")) {
                click(page);
            }
        }
        GalleryFragment gallery = (GalleryFragment) added("gallery");
        // The gallery opens at index 1, the zero-based position of the tapped second photo.
        assertEquals(1, ((ViewPager) gallery.getView().findViewById(R.id.galleryViewPager)).getCurrentItem());
    }

    @Test
    public void distanceAndWalkTimeFromTheLastLocation() {
        PlaceInformationFragment library = open(101);
        // Before any location is known both lines show dashes in place of numbers.
        assertEquals("-- km away", text(library, R.id.textViewDistance));
        assertEquals("-- mins away", text(library, R.id.textViewTime));

        Location here = new Location("test");
        here.setLatitude(-33.8985); // 0.01 degrees south of the library
        here.setLongitude(151.1925);
        // Setting the last location updates the open screen without reopening it.
        Mapbox.getLocationEngine().setLastLocation(here);
        // A 0.01-degree step in latitude is about 1.11 km: 6371 km × 0.01 × π/180 ≈ 1.112.
        assertEquals("1.11 km away", text(library, R.id.textViewDistance));
        assertEquals("13 min walk", text(library, R.id.textViewTime));
    }

    @Test
    public void compassPointsAtThePlaceFromTheLastLocation() {
        SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are registered before the screen opens, so they exist when the screen
        // starts listening.
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(gravity);
        shadowOf(sensors).addSensor(magnetic);
        Location west = new Location("test");
        west.setLatitude(-33.8885);
        west.setLongitude(151.1825); // due west of the library
        Mapbox.getLocationEngine().setLastLocation(west);
        // The user stands 0.01 degrees of longitude west of the place, so the place lies due east,
        // at a bearing of 90 degrees.
        ImageView compass = open(101).getView().findViewById(R.id.viewCompass);

        for (int i = 0; i < 20; i++) { // lying flat, facing north
            // Gravity along z alone means the device lies flat; a field whose horizontal part is
            // along +y puts magnetic north at the top edge of the device.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{0, 0, 9.81f}).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[]{0, 30, -40}).build());
        }
        Animation turn = compass.getAnimation();
        Transformation end = new Transformation();
        // The animation needs view and parent sizes before it can resolve its pivot; the call at
        // time 0 starts it and the one at 1000 ms reads its end state.
        turn.initialize(10, 10, 10, 10);
        turn.getTransformation(0, end);
        turn.getTransformation(1000, end);
        float[] m = new float[9];
        end.getMatrix().getValues(m);
        // For a rotation by θ the matrix holds cos θ in MSCALE_X and sin θ in MSKEW_Y, so atan2
        // gives the angle back; 90 within 1 degree means the arrow points east.
        assertEquals(90, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 1); // east
    }

    @Test
    public void voteLoveAndUnloveChangeTheCountOnTheServerInTheStoreAndOnTheButton() throws Exception {
        PlaceInformationFragment library = open(101);
        TextView button = library.getView().findViewById(R.id.fBtnVoteLove);
        assertEquals("Vote Love", button.getText().toString());
        assertEquals("+ 0", text(library, R.id.textViewPlaceInformationVoteButtonCount));

        // Love and unlove go to the server asynchronously, so each click waits for the button text
        // to change before the counts are read.
        click(button);
        await(() -> button.getText().toString().equals("You love this!"));
        assertEquals("+ 1", text(library, R.id.textViewPlaceInformationVoteButtonCount));
        assertEquals("1", text(library, R.id.textViewVoteCount));
        assertEquals(1, serverVotes(101));
        Realm realm = Realm.getDefaultInstance();
        assertEquals(1, realm.where(POI.class).equalTo("id", 101L).findFirst().getVotes());
        // A local Vote row keyed by the place id records this user's love; unlove removes it.
        assertNotNull(realm.where(Vote.class).equalTo("id", 101).findFirst());

        click(button);
        await(() -> button.getText().toString().equals("Vote Love"));
        assertEquals("+ 0", text(library, R.id.textViewPlaceInformationVoteButtonCount));
        assertEquals(0, serverVotes(101));
        assertEquals(0, realm.where(POI.class).equalTo("id", 101L).findFirst().getVotes());
        assertNull(realm.where(Vote.class).equalTo("id", 101).findFirst());
    }

    @Test
    public void aFailedLoveOrUnloveEnablesTheButtonAgainAndSaysSo() {
        TextView button = open(101).getView().findViewById(R.id.fBtnVoteLove);
        String token = PlaceTesting.prefs().getString(home.getString(R.string.USER_TOKEN), null);
        // Runs once from each button state: a failed love then a real one, then, with the place
        // now loved, a failed unlove then a real one.
        for (String after : new String[]{"Vote Love", "You love this!"}) {
            // The stored token is swapped for one the server does not know, so the next request is
            // refused.
            PlaceTesting.prefs().edit().putString(home.getString(R.string.USER_TOKEN), "expired").commit();
            click(button);
            await(button::isEnabled);
            // After a failure the button is enabled again and keeps its old text.
            assertEquals(after, button.getText().toString());
            assertEquals("Error reaching server - please check your network connection!",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            ShadowDialog.getLatestDialog().dismiss();
            PlaceTesting.prefs().edit().putString(home.getString(R.string.USER_TOKEN), token).commit();
            click(button); // succeeds: a love, then an unlove
            // Waiting for a new text as well as the enabled state makes sure the successful
            // request has finished, not just the earlier state.
            await(() -> button.isEnabled() && !button.getText().toString().equals(after));
        }
    }

    @Test
    public void anUnknownCountIsReadFromTheServerWithoutCastingALove() throws Exception {
        // A second account, registered directly on the server, casts a vote that the app's user
        // did not make.
        String other = new JSONObject(PlaceTesting.http("POST", "users", null,
                "{\"email\":\"bo@uni.example\",\"password\":\"secret\"}")).getJSONObject("data")
                .getJSONObject("access_token").getString("access_token");
        PlaceTesting.http("POST", "campuses/1/places/104/votes", other, "{}");
        Realm realm = Realm.getDefaultInstance();
        // -1 in the store marks the count as unknown, so opening the screen has to ask the server.
        realm.executeTransaction(r -> r.where(POI.class).equalTo("id", 104L).findFirst().setVotes(-1));

        PlaceInformationFragment hub = open(104);
        await(() -> text(hub, R.id.textViewVoteCount).equals("1"));
        // The server still counts 1, so reading the count did not add this user's love.
        assertEquals(1, serverVotes(104));
    }

    @Test
    public void shareOffersThePlacesLink() {
        // Share starts a chooser wrapping a message whose subject names the place and its campus
        // and whose text ends with the place's share link.
        click(open(101).getView().findViewById(R.id.fBtnShareLocation));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Meet at Main Library Northgate University, City Campus", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://share.example/101"));
    }

    @Test
    public void feedbackAboutThePlaceIsSentAndTheScreenCloses() {
        click(open(101).getView().findViewById(R.id.fBtnFeedback));
        FeedbackFragment feedback = (FeedbackFragment) added("feedbackScreen");
        assertEquals("Improve Main Library", ((TextView) feedback.getView().findViewById(R.id.textViewFeedbackTitle)).getText().toString());
        ((EditText) feedback.getView().findViewById(R.id.editTextFeedback)).setText("More power points please");
        click(feedback.getView().findViewById(R.id.fBtnFeedbackSend));

        // Sending is asynchronous; the server's list of received feedback is polled, and only this
        // test in the class sends any, so it holds exactly one entry.
        await(() -> PlaceTesting.server.feedback().size() == 1);
        JsonObject sent = PlaceTesting.server.feedback().get(0);
        assertEquals("More power points please", sent.get("message").getAsString());
        assertEquals(101, sent.get("place_id").getAsInt());
        assertEquals("Lost On Campus", sent.get("source").getAsString());
        // After a successful send the feedback screen removes itself.
        assertNull(added("feedbackScreen"));
    }
}
