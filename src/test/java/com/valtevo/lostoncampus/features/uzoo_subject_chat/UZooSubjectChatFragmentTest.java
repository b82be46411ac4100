/*
 * Exercises UZooSubjectChatFragment inside CampusHome against the shared SubjectsTesting server,
 * using the app's own ApiService both to seed comments and to check the results. post switches the
 * stored user token to the poster and back to "me", so the fragment always acts as "me". open
 * builds CampusHome, opens the subjects screen, finds the fragment by tag and waits until the list
 * shows an expected row count. Tests then click row views, dialogs and buttons directly and check
 * both the views and the server. The server and its data outlive single tests, so emptyTheChat
 * removes every comment after each one.
 */
package com.valtevo.lostoncampus.features.uzoo_subject_chat;

import static com.valtevo.lostoncampus.Introduction.IntroTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.Application.component.AppComponent;
import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;
import com.valtevo.lostoncampus.Database.Models.UZoo.CreateComment;
import com.valtevo.lostoncampus.Database.Models.Vote;
import com.valtevo.lostoncampus.Introduction.IntroTesting;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.UZoo.AvatarRevealDialog;
import com.valtevo.lostoncampus.features.SubjectsTesting;
import com.valtevo.lostoncampus.features.campus_home.CampusHome;
import com.valtevo.lostoncampus.uzoo.thread.ThreadFragment;

import io.realm.Realm;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** A subject's chat as CampusHome opens it (a subject tapped on the UZoo wall), for a user of campus 1. */
@RunWith(RobolectricTestRunner.class)
public class UZooSubjectChatFragmentTest {

    /**
     * The application's dependency graph. Its ApiService and preferences are the ones the fragment
     * uses, so writing the token here changes who both the test calls and the fragment act as.
     */
    private AppComponent graph;
    private String me, other;
    private CampusHome home;
    private UZooSubjectChatFragment fragment;

    @BeforeClass
    public static void startServer() throws Exception {
        SubjectsTesting.startServer();
        SubjectsTesting.account(); // user 1, whose comments the app never offers to delete
    }

    @AfterClass
    public static void stopServer() {
        SubjectsTesting.stopServer();
    }

    /** Two users; the app is signed in as "me", with COMP1010 as the selected subject. */
    @Before
    public void signIn() throws Exception {
        graph = ((LocApplication) RuntimeEnvironment.getApplication()).getComponent();
        // Two fresh accounts per test, so every comment belongs to one of these two users and
        // ownership differs between them.
        me = SubjectsTesting.account();
        other = SubjectsTesting.account();
        SubjectsTesting.signIn(me);
        // The first search result for "COMP1010" becomes the selected subject, and the toolbar
        // title and subtitle are read from it.
        graph.getAppPreferences().setSelectedSubject(graph.getApiService().searchSubjects("COMP1010", 1).blockingGet().get(0));
    }

    private void as(String token) {
        // commit rather than apply, so the token is written before the next blocking API call
        // reads it.
        graph.getPreferences().edit().putString(RuntimeEnvironment.getApplication().getString(R.string.USER_TOKEN), token).commit();
    }

    /**
     * Posts in argument order, so the last content is the newest and appears at row 0. It always
     * ends by restoring "me".
     */
    private void post(String token, String... contents) {
        as(token);
        for (String content : contents) {
            // Creates the comment under id 1, the same first argument that getSubjectComments(1,
            // 1) reads back.
            graph.getApiService().createComment(1, new CreateComment(content)).blockingGet();
        }
        as(me);
    }

    /** The server lives as long as the class: each test leaves the subject's chat empty. */
    @After
    public void emptyTheChat() {
        List<Comment> left;
        // Reads only the first page and loops until it comes back empty. Deleting one page's
        // comments brings the next page's comments forward, so a chat of 12 comments needs more
        // than one pass.
        while (!(left = graph.getApiService().getSubjectComments(1, 1).blockingGet().getComments()).isEmpty()) {
            for (Comment comment : left) {
                // Each comment is deleted once as each user. Only one of the two attempts needs to
                // succeed; onErrorComplete turns the other's error into completion, so the cleanup
                // does not fail.
                for (String token : new String[] {me, other}) {
                    as(token);
                    graph.getApiService().deleteComment((int) comment.getId()).onErrorComplete().blockingAwait();
                }
            }
        }
    }

    private RecyclerView list() {
        return fragment.recyclerCommentList;
    }

    /**
     * The row count includes one extra trailing item after the comments. For example, two comments
     * give open(3), and the extra item sits at position 2 with view type 3.
     */
    private void open(int rows) {
        home = SubjectsTesting.home();
        home.openUZooSubjects();
        fragment = SubjectsTesting.fragment(home, "uZooSubjects");
        // row(0) != null is checked as well because the adapter can report its count before the
        // first row view has been laid out.
        await(() -> list().getAdapter().getItemCount() == rows && row(0) != null);
    }

    private View row(int position) {
        return SubjectsTesting.row(list(), position);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSubjectsComments() {
        post(other, "Lecture notes?", "Week 2 is up");
        open(3);

        assertEquals("COMP1010", fragment.toolbarTitle.getText().toString());
        assertEquals("Introduction to Programming", fragment.toolbarSubTitle.getText().toString());
        assertEquals("Week 2 is up", text(0, R.id.uzoo_comment_body_text));
        assertEquals("Lecture notes?", text(1, R.id.uzoo_comment_body_text));
        // View type 3 marks the trailing item when there are no more pages to load.
        assertEquals(3, list().getAdapter().getItemViewType(2));
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextPage() {
        for (int i = 1; i <= 12; i++) {
            post(other, "comment " + i);
        }
        // Twelve comments give a first page of 10 plus a trailing item of type 2 at position 10,
        // so 11 rows.
        open(11);
        assertEquals(2, list().getAdapter().getItemViewType(10));

        // Scrolling to the trailing item loads page 2: 12 comments plus a trailing item that is
        // now type 3, so 13 rows.
        list().scrollToPosition(10);
        await(() -> list().getAdapter().getItemCount() == 13);
        assertEquals(3, list().getAdapter().getItemViewType(12));
    }

    @Test
    public void pullToRefreshReloads() {
        post(other, "first");
        open(2);
        post(other, "second");

        // SwipeRefreshLayout has no public getter for its listener, so it is read by reflection
        // from the "mListener" field. Calling it stands in for the pull gesture.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(fragment.swipeRefreshLayout, "mListener");
        refresh.onRefresh();
        await(() -> list().getAdapter().getItemCount() == 3 && row(0) != null);
        assertEquals("second", text(0, R.id.uzoo_comment_body_text));
        // Once the reload has finished, the spinner must have been turned off again.
        assertFalse(fragment.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void firstPostRevealsTheAvatar() {
        // An empty chat shows only the trailing item.
        open(1);
        fragment.textArea.setText("Anyone for study group?");
        fragment.commentSendImg.performClick();

        // The wait covers the three visible results of the first post: the avatar dialog, the new
        // row, and a count of 2.
        await(() -> ShadowDialog.getLatestDialog() instanceof AvatarRevealDialog && row(0) != null
                && list().getAdapter().getItemCount() == 2);
        assertEquals("Anyone for study group?", text(0, R.id.uzoo_comment_body_text));
        assertEquals("Anyone for study group?", graph.getApiService().getSubjectComments(1, 1).blockingGet()
                .getComments().get(0).getContent());
        assertEquals("", fragment.textArea.getText().toString());
        assertTrue(fragment.textArea.getHint().toString().startsWith("Post as \""));
        // The first-comment flag is expected to start set for a new user, and it must be cleared
        // by this post.
        assertFalse(graph.getAppPreferences().isFirstCommentFlag());
    }

    @Test
    public void loveTogglesTheCommentsVote() {
        post(other, "Good lecture");
        open(2);

        // The first tap adds a vote, shown as "+1" and stored in Realm with voteType App\Comment;
        // the second tap removes it again and shows "+0".
        row(0).findViewById(R.id.uzoo_comment_love).performClick();
        await(() -> text(0, R.id.uzoo_comment_love_count).equals("+1"));
        assertNotNull(Realm.getDefaultInstance().where(Vote.class).equalTo("voteType", "App\\Comment").findFirst());

        row(0).findViewById(R.id.uzoo_comment_love).performClick();
        await(() -> text(0, R.id.uzoo_comment_love_count).equals("+0"));
    }

    @Test
    public void reportingSendsFeedback() {
        post(other, "Buy cheap essays");
        open(2);

        row(0).findViewById(R.id.uzoo_comment_more).performClick();
        // The options dialog is kept so the wait below can tell it apart from the confirmation
        // dialog that follows.
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.uzoo_more_spam).performClick();

        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != options);
        List<JsonObject> feedback = SubjectsTesting.server.feedback();
        // The server keeps feedback from earlier tests, so only the last entry belongs to this
        // report.
        assertEquals("Comment report: \"Spam\"", feedback.get(feedback.size() - 1).get("message").getAsString());
    }

    @Test
    public void deletingOwnCommentRemovesIt() {
        post(other, "Keep this");
        // Posted last and as "me", so "Oops" is row 0 and can be deleted from the app.
        post(me, "Oops");
        open(3);

        row(0).findViewById(R.id.uzoo_comment_more).performClick();
        // Delete asks for confirmation, and the positive button of the newest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.uzoo_more_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        await(() -> list().getAdapter().getItemCount() == 2 && row(0) != null
                && text(0, R.id.uzoo_comment_body_text).equals("Keep this"));
        // The server must agree that only one comment is left.
        assertEquals(1, graph.getApiService().getSubjectComments(1, 1).blockingGet().getComments().size());
    }

    @Test
    public void replyOpensTheThread() {
        post(other, "Exam date?");
        open(2);

        row(0).findViewById(R.id.uzooCommentReplyButton).performClick();
        // Reply opens ThreadFragment under the tag "uZooThread"; the first item of its ListView is
        // the comment that was replied to.
        ThreadFragment thread = SubjectsTesting.fragment(home, "uZooThread");
        ListView rows = thread.getView().findViewById(R.id.listViewUZoo);
        assertEquals("Exam date?", ((TextView) rows.getAdapter().getView(0, null, rows)
                .findViewById(R.id.uzoo_comment_body_text)).getText().toString());
    }

    @Test
    public void deletingAReplyKeepsTheOtherReplies() throws Exception {
        post(other, "Exam date?");
        // The only comment in the chat; its id is the parent of the replies posted below.
        long root = graph.getApiService().getSubjectComments(1, 1).blockingGet().getComments().get(0).getId();
        for (String[] reply : new String[][] {{me, "Friday"}, {other, "Thanks"}}) {
            // Replies go straight to the server's children endpoint. The user's token travels
            // inside the JSON body as "Authorization".
            IntroTesting.http("POST", SubjectsTesting.server.baseUrl() + "comments/" + root + "/children",
                    "{\"Authorization\":\"Token " + reply[0] + "\",\"content\":\"" + reply[1] + "\"}");
        }
        // The root, two replies and the trailing item give 4 rows, with the replies listed under
        // the root in posting order.
        open(4);
        assertEquals("Friday", text(1, R.id.uzoo_comment_body_text));

        // Row 1 is the reply "Friday" by "me". After deleting it, "Thanks" must move up to row 1
        // and the count must drop to 3.
        row(1).findViewById(R.id.uzoo_comment_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.uzoo_more_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        await(() -> list().getAdapter().getItemCount() == 3 && row(1) != null
                && text(1, R.id.uzoo_comment_body_text).equals("Thanks"));
    }

    @Test
    public void afterLeavingTheAppAndComingBackPostingStillWorks() {
        post(other, "Anyone here?");
        open(2);
        // A full pause, stop, restart and resume cycle. Sending afterwards checks that whatever
        // the fragment gives up on stop works again on resume.
        SubjectsTesting.controller.pause().stop().restart().resume();

        fragment.textArea.setText("Back again");
        fragment.commentSendImg.performClick();
        await(() -> list().getAdapter().getItemCount() == 3 && row(0) != null);
        assertEquals("Back again", text(0, R.id.uzoo_comment_body_text));
    }
}
