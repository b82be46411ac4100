/*
 * Tests ThreadFragment, the screen for one UZoo comment and its replies, against a fresh stub
 * server for each test. Host records each listener callback by name, so a test can check which
 * ones the fragment made. open puts the fragment into a new Host and keeps its list. Tests click
 * rows drawn through row and dialogs found through Robolectric's shadows, then use await to wait
 * for the app's background requests. Server state is checked by reading comments back with
 * comment.
 */
package com.valtevo.lostoncampus.UZoo;

import static com.valtevo.lostoncampus.Introduction.IntroTesting.await;
import static com.valtevo.lostoncampus.UZoo.UZooTesting.comment;
import static com.valtevo.lostoncampus.UZoo.UZooTesting.post;
import static com.valtevo.lostoncampus.UZoo.UZooTesting.row;
import static com.valtevo.lostoncampus.UZoo.UZooTesting.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.uzoo.thread.ThreadFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A UZoo thread, hosted by an activity that takes the thread's callbacks as CampusHome does. */
@RunWith(RobolectricTestRunner.class)
public class ThreadFragmentTest {

    /**
     * Takes the fragment's callbacks as its host activity would, and keeps nothing but their
     * names.
     */
    public static class Host extends AppCompatActivity implements ThreadFragment.OnUZooThreadListener {
        /**
         * Filled in order of arrival and keeps duplicates; tests only ask whether a name is
         * present.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onCreate(Bundle state) {
            // Must come before super.onCreate, because the AppCompat views inflated later need an
            // AppCompat theme.
            setTheme(R.style.AppTheme);
            super.onCreate(state);
        }

        @Override public void onCommentUpdated(Comment comment, int index) { calls.add("updated"); }
        @Override public void onThreadClosed(Comment comment, int index) { calls.add("closed"); }
        @Override public void onCommentHidden(Comment comment, int index) { calls.add("hidden"); }
        @Override public void onAvatarChanged() { calls.add("avatar"); }
    }

    private Host host;
    private ListView list;

    @BeforeClass
    public static void reservePort() throws Exception {
        // Runs once per class, before any activity exists, so the app picks up the address the
        // per-test servers will use.
        UZooTesting.reserve();
    }

    @Before
    public void startServer() throws Exception {
        // Each test gets an empty server, so accounts and comments never carry over from one test
        // to the next.
        UZooTesting.start();
    }

    @After
    public void stopServer() {
        UZooTesting.stop();
    }

    /**
     * A null comment makes the fragment load the thread by commentId; callers pass -1 when they
     * supply the comment. commitNow makes the view exist at once, so the list can be looked up on
     * the next line.
     */
    private ThreadFragment open(Comment comment, int commentId) {
        host = Robolectric.buildActivity(Host.class).setup().get();
        ThreadFragment thread = ThreadFragment.newInstance(comment, 0, 1, comment == null, commentId);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, thread).commitNow();
        list = thread.getView().findViewById(R.id.listViewUZoo);
        return thread;
    }

    /**
     * The row is drawn fresh by the adapter, and clicking its more button shows the menu as the
     * latest alert dialog.
     */
    private AlertDialog more(int position) {
        row(list, position).findViewById(R.id.uzoo_comment_more).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void replyingPostsToTheThreadAndTheFirstPostRevealsTheAvatar() throws Exception {
        String other = UZooTesting.account("ann@uni.example");
        SharedPreferences prefs = UZooTesting.signIn(UZooTesting.account("bo@uni.example"));
        int root = post(other, 0, "Anyone at the library?").getInt("id");
        ThreadFragment thread = open(comment(root), -1);

        EditText box = thread.getView().findViewById(R.id.uzoo_comment_area);
        // Send stays disabled until the box holds text.
        assertFalse(thread.getView().findViewById(R.id.uzoo_comment_send_img).isEnabled());
        box.setText("Yes, level 2");
        thread.getView().findViewById(R.id.uzoo_comment_send_img).performClick();

        // Two rows means the root plus the new reply.
        await(() -> list.getCount() == 2);
        assertEquals("Yes, level 2", comment(root).getChildren().get(0).getContent());
        assertEquals("", box.getText().toString());
        assertTrue(host.calls.contains("updated"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AvatarRevealDialog);
        assertFalse(prefs.getBoolean(host.getString(R.string.uzoo_first_comment_flag), true));
    }

    @Test
    public void loveAndUnlove() throws Exception {
        UZooTesting.signIn(UZooTesting.account("cy@uni.example"));
        int root = post(UZooTesting.account("di@uni.example"), 0, "Free pizza").getInt("id");
        open(comment(root), -1);

        View row = row(list, 0);
        TextView count = row.findViewById(R.id.uzoo_comment_love_count);
        row.findViewById(R.id.uzoo_comment_love).performClick();
        await(() -> count.getText().toString().equals("+1"));
        assertEquals(1, comment(root).getVotes());
        row.findViewById(R.id.uzoo_comment_love).performClick();
        await(() -> count.getText().toString().equals("+0"));
        assertEquals(0, comment(root).getVotes());
    }

    @Test
    public void reportsSendTheReasonAndConfirm() throws Exception {
        UZooTesting.signIn(UZooTesting.account("ed@uni.example"));
        int root = post(UZooTesting.account("flo@uni.example"), 0, "Buy my essay").getInt("id");
        open(comment(root), -1);

        int[] options = {R.id.uzoo_more_offensive, R.id.uzoo_more_spam, R.id.uzoo_more_inappropriate, R.id.uzoo_more_other_btn};
        for (int option : options) {
            AlertDialog menu = more(0);
            ((EditText) menu.findViewById(R.id.uzoo_more_other_text)).setText("Selling essays");
            menu.findViewById(option).performClick();
            // Waits until a dialog newer than the menu appears before the next option is tried.
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != menu);
        }
        List<String> messages = new ArrayList<>();
        server.feedback().forEach(f -> messages.add(f.get("message").getAsString()));
        // Only the last four messages are compared, so feedback stored before these reports does
        // not matter.
        assertEquals(List.of("Comment report: \"Offensive\"", "Comment report: \"Spam\"",
                "Comment report: \"Annoying\"", "Selling essays"), messages.subList(messages.size() - 4, messages.size()));
    }

    @Test
    public void deletingAReplyRemovesOneRowAndDeletingTheRootClosesTheThread() throws Exception {
        UZooTesting.account("admin@uni.example");
        String me = UZooTesting.account("gus@uni.example");
        UZooTesting.signIn(me);
        int root = post(me, 0, "Lost keys").getInt("id");
        post(me, root, "Blue keyring");
        post(me, root, "Found them");
        open(comment(root), -1);
        assertEquals(3, list.getCount());

        AlertDialog menu = more(1);
        menu.findViewById(R.id.uzoo_more_delete).performClick();
        // The delete item asks for confirmation first; the positive button sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> list.getCount() < 3);
        assertEquals(2, list.getCount());
        assertEquals(1, comment(root).getChildren().size());
        assertTrue(host.calls.contains("updated"));

        more(0).findViewById(R.id.uzoo_more_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> host.calls.contains("closed"));
    }

    @Test
    public void aThreadOpenedByIdShowsItAndTellsWhenClosed() throws Exception {
        UZooTesting.signIn(UZooTesting.account("hal@uni.example"));
        int root = post(UZooTesting.account("ivy@uni.example"), 0, "Fire drill at 3").getInt("id");
        ThreadFragment thread = open(null, root);
        boolean[] closed = {false};
        thread.setCloseListener(() -> closed[0] = true);
        // One row is the root once it has loaded.
        await(() -> list.getCount() == 1);

        host.getSupportFragmentManager().beginTransaction().remove(thread).commitNow();
        assertTrue(closed[0]);

        open(null, 9999);
        await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
    }

    @Test
    public void aReplyThatFailsClosesTheSpinnerAndGivesTheTextBack() throws Exception {
        String me = UZooTesting.account("jo@uni.example");
        UZooTesting.signIn(me);
        int root = post(me, 0, "Quiet room?").getInt("id");
        ThreadFragment thread = open(comment(root), -1);
        EditText box = thread.getView().findViewById(R.id.uzoo_comment_area);
        // The thread is deleted meanwhile, so the reply fails; then offline, the account details fail
        UZooTesting.http("DELETE", server.baseUrl() + "comments/" + root, me, null);
        for (int i = 0; i < 2; i++) {
            box.setText("Level 3");
            thread.getView().findViewById(R.id.uzoo_comment_send_img).performClick();
            Dialog spinner = ShadowDialog.getLatestDialog();
            await(() -> !spinner.isShowing());
            assertEquals("Level 3", box.getText().toString());
            // After the first pass the server is down, so the second send fails for that reason.
            UZooTesting.stop();
        }
    }

    @Test
    public void aLoveOrUnloveThatFailsLeavesTheHeartUsable() throws Exception {
        String me = UZooTesting.account("kim@uni.example");
        UZooTesting.signIn(me);
        int root = post(me, 0, "Bake sale").getInt("id");
        post(me, root, "Cookies!");
        open(comment(root), -1);
        View reply = row(list, 1);
        TextView count = reply.findViewById(R.id.uzoo_comment_love_count);
        reply.findViewById(R.id.uzoo_comment_love).performClick();
        await(() -> count.getText().toString().equals("+1"));

        // Deleting the whole thread makes both following heart clicks fail on the server.
        UZooTesting.http("DELETE", server.baseUrl() + "comments/" + root, me, null);
        View[] hearts = {reply.findViewById(R.id.uzoo_comment_love), row(list, 0).findViewById(R.id.uzoo_comment_love)};
        for (View heart : hearts) {
            heart.performClick();
        }
        // Passes once both hearts take clicks again after their failed requests.
        await(() -> hearts[0].isClickable() && hearts[1].isClickable());
    }

    @Test
    public void aDeleteTheServerRefusesClosesTheSpinner() throws Exception {
        int root = post(UZooTesting.account("lu@uni.example"), 0, "Not yours").getInt("id");
        UZooTesting.signIn(UZooTesting.account("max@uni.example"));
        open(comment(root), -1);
        more(0).findViewById(R.id.uzoo_more_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the spinner show before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog spinner = ShadowDialog.getLatestDialog();
        await(() -> !spinner.isShowing());
        // The refused delete leaves the root row in place.
        assertEquals(1, list.getCount());
    }

    @Test
    public void leavingBeforeTheAvatarArrivesIsSafe() throws Exception {
        String me = UZooTesting.account("ned@uni.example");
        UZooTesting.signIn(me);
        ThreadFragment thread = open(comment(post(me, 0, "Bus late").getInt("id")), -1);
        host.getSupportFragmentManager().beginTransaction().remove(thread).commitNow();
        long until = System.currentTimeMillis() + 3000;
        await(() -> System.currentTimeMillis() > until);
    }
}
