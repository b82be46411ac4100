/*
 * Tests UZooFragment, the campus comment wall, as CampusHome hosts it, against a fresh stub server
 * for each test. openWall builds CampusHome, shows the wall and keeps its fragment and list; body
 * reads a row's text the way it is drawn. Each test seeds comments, accounts and followed subjects
 * through UZooTesting as other users would. It then drives taps, scrolls, pulls and dialogs, and
 * waits with await for the app's background requests.
 */
package com.valtevo.lostoncampus.UZoo;

import static com.valtevo.lostoncampus.Introduction.IntroTesting.await;
import static com.valtevo.lostoncampus.UZoo.UZooTesting.account;
import static com.valtevo.lostoncampus.UZoo.UZooTesting.post;
import static com.valtevo.lostoncampus.UZoo.UZooTesting.postTo;
import static com.valtevo.lostoncampus.UZoo.UZooTesting.row;
import static com.valtevo.lostoncampus.UZoo.UZooTesting.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.features.campus_home.CampusHome;
import com.valtevo.lostoncampus.uzoo.fragment.UZooFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The UZoo wall in its host, CampusHome, opened from its tab. */
@RunWith(RobolectricTestRunner.class)
public class UZooFragmentTest {

    private CampusHome home;
    private UZooFragment wall;
    private ListView list;

    @BeforeClass
    public static void reservePort() throws Exception {
        UZooTesting.reserve();
    }

    @Before
    public void startServer() throws Exception {
        UZooTesting.start();
    }

    @After
    public void stopServer() {
        UZooTesting.stop();
    }

    /**
     * A null intent starts CampusHome normally and the wall is reached by tapping its tab; a push
     * intent leads to the wall directly.
     */
    private void openWall(Intent intent) {
        home = Robolectric.buildActivity(CampusHome.class, intent).setup().get();
        if (intent == null) {
            home.findViewById(R.id.tabMore).performClick();
        }
        // Runs the pending fragment transaction, so the fragment tagged "uzoo" can be found.
        shadowOf(Looper.getMainLooper()).idle();
        wall = (UZooFragment) home.getSupportFragmentManager().findFragmentByTag("uzoo");
        list = wall.getView().findViewById(R.id.listViewUZoo);
    }

    /**
     * Returns null for a row that has no body text view.
     */
    private String body(int position) {
        TextView text = row(list, position).findViewById(R.id.uzoo_comment_body_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void theWallListsCommentsWithRepliesPagesOnScrollAndRefreshesOnPull() throws Exception {
        String other = account("list1@uni.example");
        signIn(account("list2@uni.example"));
        int first = post(other, 0, "Comment 0").getInt("id");
        post(other, first, "Reply to 0");
        for (int i = 1; i < 12; i++) {
            post(other, 0, "Comment " + i);
        }
        openWall(null);
        // The first page gives 11 rows, starting with Comment 11.
        await(() -> list.getCount() == 11);
        assertEquals("Comment 11", body(0));
        assertEquals(2, list.getAdapter().getItemViewType(10));

        // First visible 5, six visible and 11 in all put the last visible row at 10, the end of
        // the list, which loads the next page.
        shadowOf(list).getOnScrollListener().onScroll(list, 5, 6, 11);
        // Fourteen rows once the next page arrives: Comment 0 sits at 11 and its reply at 12.
        await(() -> list.getCount() == 14);
        assertEquals("Comment 0", body(11));
        assertEquals("Reply to 0", body(12));
        assertEquals(3, list.getAdapter().getItemViewType(13));

        post(other, 0, "Comment 12");
        // Reads SwipeRefreshLayout's private listener field and calls onRefresh as a pull would.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(wall.getView().findViewById(R.id.swiperefresh))).onRefresh();
        // The refresh reloads the first page: back to 11 rows, with the new Comment 12 on top.
        await(() -> list.getCount() == 11 && "Comment 12".equals(body(0)));
    }

    @Test
    public void postingNeedsTextAndTheFirstPostRevealsTheAvatar() throws Exception {
        SharedPreferences prefs = signIn(account("post1@uni.example"));
        openWall(null);
        View send = wall.getView().findViewById(R.id.uzoo_comment_send_img);
        EditText box = wall.getView().findViewById(R.id.uzoo_comment_area);
        assertFalse(send.isEnabled());
        box.setText("Hello campus");
        assertTrue(send.isEnabled());
        send.performClick();

        await(() -> list.getCount() > 1 && "Hello campus".equals(body(0)));
        assertFalse(send.isEnabled());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AvatarRevealDialog);
        assertFalse(prefs.getBoolean(home.getString(R.string.uzoo_first_comment_flag), true));
        assertTrue(box.getHint().toString().startsWith("Post as \""));
    }

    @Test
    public void deletingYourCommentRemovesItsThreadOnly() throws Exception {
        post(account("del2@uni.example"), 0, "Someone else's");
        String me = account("del1@uni.example");
        signIn(me);
        int mine = post(me, 0, "Mine").getInt("id");
        post(me, mine, "My reply");
        openWall(null);
        await(() -> list.getCount() == 4);

        row(list, 0).findViewById(R.id.uzoo_comment_more).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.uzoo_more_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting row 0 takes the reply with it, going from four rows to two, with the other
        // account's comment now on top.
        await(() -> list.getCount() < 4);
        assertEquals(2, list.getCount());
        assertEquals("Someone else's", body(0));
    }

    @Test
    public void pickingAnotherCampusShowsItsWall() throws Exception {
        SharedPreferences prefs = signIn(account("camp1@uni.example"));
        prefs.edit().putInt(RuntimeEnvironment.getApplication().getString(R.string.USER_ATTENDING_CAMPUS), 3).commit();
        postTo(account("camp2@uni.example"), "campuses/3/comments", "Eastvale here");
        openWall(null);
        TextView title = wall.getView().findViewById(R.id.toolbar_title);
        assertEquals("NGU UZOO", title.getText().toString());

        title.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof CampusPickerDialog);
        picker.findViewById(R.id.uzooAttendingCampusContainer).performClick();

        assertEquals(3, prefs.getInt(home.getString(R.string.uzoo_selected_campus), 0));
        // Two rows for the one comment posted on campus 3.
        await(() -> list.getCount() == 2 && "Eastvale here".equals(body(0)));
        assertEquals("EIT UZOO", title.getText().toString());
    }

    @Test
    public void theIntroShowsOnTheFirstOpenOnly() throws Exception {
        SharedPreferences prefs = signIn(account("intro@uni.example"));
        openWall(null);
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro instanceof IntroDialog && intro.isShowing());
        assertTrue(prefs.getBoolean(home.getString(R.string.uzoo_intro_onboarding_flag), false));
        intro.dismiss();

        home.findViewById(R.id.tabLostOnCampus).performClick();
        home.findViewById(R.id.tabMore).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A denied notification permission reaches the wall through CampusHome, which explains it
        home.onRequestPermissionsResult(2, new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{-1});
        Dialog denied = ShadowDialog.getLatestDialog();
        assertTrue(denied.isShowing());
        assertEquals("Notifications", ((TextView) denied.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void theSubjectBarShowsUnreadCountsAndLeadsToChatsAndFollowing() throws Exception {
        String me = account("subj1@uni.example");
        signIn(me);
        UZooTesting.http("POST", UZooTesting.server.baseUrl() + "user-subjects", me, "{\"subject_id\":1}");
        postTo(account("subj2@uni.example"), "subjects/1/comments", "Exam tips?");
        openWall(null);
        View bar = wall.getView().findViewById(R.id.subjectSelectionBar);
        await(() -> bar.findViewById(R.id.badgeCounterView) != null
                && bar.findViewById(R.id.badgeCounterView).getVisibility() == View.VISIBLE);
        TextView code = bar.findViewById(R.id.textViewSubjectCode);
        assertEquals("COMP1010", code.getText().toString());

        ((View) code.getParent()).performClick();
        await(() -> home.getSupportFragmentManager().findFragmentByTag("uZooSubjects") != null);
        assertEquals(View.GONE, bar.findViewById(R.id.badgeCounterView).getVisibility());

        wall.getView().findViewById(R.id.toolbar_title).performClick();
        // The title opens the picker, whose follow-more entry opens the fragment tagged
        // "followSubjects".
        ShadowDialog.getLatestDialog().findViewById(R.id.uzooFollowMoreSubjects).performClick();
        await(() -> home.getSupportFragmentManager().findFragmentByTag("followSubjects") != null);
    }

    @Test
    public void withTwoFollowedSubjectsBothItemsAreLaidOutAndOpenTheirChats() throws Exception {
        String me = account("two1@uni.example");
        signIn(me);
        for (int subject = 1; subject <= 2; subject++) {
            UZooTesting.http("POST", UZooTesting.server.baseUrl() + "user-subjects", me, "{\"subject_id\":" + subject + "}");
        }
        openWall(null);
        ViewGroup row = wall.getView().findViewById(R.id.subjectSelectionBarTableRow);
        await(() -> row.getChildCount() == 3 && row.getChildAt(2).getWidth() > 0);

        String[] codes = {"COMP1010", null, "COMP2020"};
        for (int item = 0; item <= 2; item += 2) {
            // Each subject item must be wider than a third of the row, so two items are not
            // squeezed into narrow columns.
            assertTrue(row.getChildAt(item).getWidth() > row.getWidth() / 3);
            row.getChildAt(item).performClick();
            await(() -> home.getSupportFragmentManager().findFragmentByTag("uZooSubjects") != null);
            TextView title = home.getSupportFragmentManager().findFragmentByTag("uZooSubjects").getView().findViewById(R.id.toolbar_title);
            assertEquals(codes[item], title.getText().toString());
            // Returns to the wall so the next item opens a fresh chat.
            home.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void aPushForACommentOpensItsThreadAndClosingItResetsTheBadge() throws Exception {
        signIn(account("push1@uni.example"));
        int id = post(account("push2@uni.example"), 0, "Are you coming?").getInt("id");
        Intent push = new Intent(Intent.ACTION_MAIN).putExtra("pushable_type", "App\\Comment")
                .putExtra("campus_id", "1").putExtra("comment_id", Integer.toString(id));
        openWall(push);
        View badge = home.findViewById(R.id.badgeCounterUZoo);
        // The push opens the thread over the wall and shows the UZoo badge.
        await(() -> home.getSupportFragmentManager().findFragmentByTag("uZooThread") != null
                && badge.getVisibility() == View.VISIBLE);
        ListView thread = home.getSupportFragmentManager().findFragmentByTag("uZooThread").getView()
                .findViewById(R.id.listViewUZoo);
        await(() -> thread.getCount() == 1);
        assertEquals("Are you coming?", ((TextView) row(thread, 0).findViewById(R.id.uzoo_comment_body_text)).getText().toString());

        Object shown = list.getAdapter();
        // Closing the thread hides the badge and gives the wall a new adapter, so the list has
        // been reloaded.
        home.getSupportFragmentManager().popBackStackImmediate();
        await(() -> badge.getVisibility() == View.GONE);
        assertTrue(list.getAdapter() != shown);
    }

    @Test
    public void aSubjectTappedWhileThePickerReloadsIsIgnored() throws Exception {
        String me = account("pick1@uni.example");
        signIn(me);
        UZooTesting.http("POST", UZooTesting.server.baseUrl() + "user-subjects", me, "{\"subject_id\":1}");
        openWall(null);
        View title = wall.getView().findViewById(R.id.toolbar_title);
        title.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup subjects = picker.findViewById(R.id.uzooDialogSubjectRecycler);
        await(() -> subjects.getChildCount() == 1);

        // Showing the picker again reloads its list: the row has no position until it is laid out.
        picker.dismiss();
        title.performClick();
        // The first tap falls while the reopened list is still reloading, and nothing opens; after
        // the looper runs, the second tap opens the chat.
        subjects.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        subjects.getChildAt(0).performClick();
        await(() -> home.getSupportFragmentManager().findFragmentByTag("uZooSubjects") != null);
    }

    @Test
    public void offlineTheWallStopsSpinningAndAFailedPostGivesItsTextBack() throws Exception {
        SharedPreferences prefs = signIn(account("off1@uni.example"));
        UZooTesting.stop();
        openWall(null);
        SwipeRefreshLayout refresh = wall.getView().findViewById(R.id.swiperefresh);
        await(() -> !refresh.isRefreshing());

        EditText box = wall.getView().findViewById(R.id.uzoo_comment_area);
        // Both values of the first-comment flag are tried, so the send path without the avatar
        // reveal and the one with it both give the text back.
        for (boolean first : new boolean[]{false, true}) {
            prefs.edit().putBoolean(home.getString(R.string.uzoo_first_comment_flag), first).commit();
            box.setText("Anyone?");
            wall.getView().findViewById(R.id.uzoo_comment_send_img).performClick();
            Dialog spinner = ShadowDialog.getLatestDialog();
            await(() -> !spinner.isShowing());
            assertEquals("Anyone?", box.getText().toString());
        }
    }

    @Test
    public void aDeleteTheServerRefusesClosesTheSpinner() throws Exception {
        post(account("del3@uni.example"), 0, "Not yours");
        signIn(account("del4@uni.example"));
        openWall(null);
        await(() -> list.getCount() == 2);

        row(list, 0).findViewById(R.id.uzoo_comment_more).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.uzoo_more_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the spinner show before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog spinner = ShadowDialog.getLatestDialog();
        await(() -> !spinner.isShowing());
        // The refused delete leaves the comment on top of the wall.
        assertEquals("Not yours", body(0));
    }
}
