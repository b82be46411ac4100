/*
 * Robolectric tests of FollowSubjectsFragment, opened from CampusHome. Each test signs in a new
 * campus-1 account through SubjectsTesting and may seed follows through the app's API service. It
 * then opens the fragment and drives its search box, result list and chip list. Follows on the
 * server are checked with followedOnServer(), and results and chips are awaited through row()
 * because they arrive asynchronously. One server serves the whole class, while a new account per
 * test keeps follows from carrying over between tests.
 */
package com.valtevo.lostoncampus.features.follow_subjects;

import static com.valtevo.lostoncampus.Introduction.IntroTesting.await;
import static com.valtevo.lostoncampus.features.SubjectsTesting.row;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Database.Models.Subjects.AddSubject;
import com.valtevo.lostoncampus.Database.Models.Subjects.UserSubject;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.features.SubjectsTesting;
import com.valtevo.lostoncampus.features.campus_home.CampusHome;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Follow subjects as CampusHome opens it (the UZoo wall's "follow more"), for a user of campus 1. */
@RunWith(RobolectricTestRunner.class)
public class FollowSubjectsFragmentTest {

    /**
     * Taken from the app's component after sign-in. Seeding calls block on blockingGet(), so those
     * follows exist before open().
     */
    private LostApi api;
    private CampusHome home;
    private FollowSubjectsFragment fragment;

    @BeforeClass
    public static void startServer() throws Exception {
        SubjectsTesting.startServer();
    }

    @AfterClass
    public static void stopServer() {
        SubjectsTesting.stopServer();
    }

    @Before
    public void signIn() throws Exception {
        SubjectsTesting.signIn(SubjectsTesting.account());
        api = ((LocApplication) RuntimeEnvironment.getApplication()).getComponent().getApiService();
    }

    private void open() {
        home = SubjectsTesting.home();
        home.openFollowSubjects();
        // Waits until the fragment is added under "followSubjects" and has its view, so its fields
        // can be used.
        fragment = SubjectsTesting.fragment(home, "followSubjects");
    }

    private static String text(View row, int id) {
        // An id of 0 means the row itself is the TextView, as chips are; any other id reads the
        // child view with that id.
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }

    private List<Integer> followedOnServer() {
        List<Integer> ids = new ArrayList<>();
        // blockingGet() waits for the server's answer, and the ids keep the server's order: after
        // following subject 3 the list prints "[3]".
        for (UserSubject follow : api.getUserSubjects().blockingGet()) {
            ids.add(follow.getSubject().getId());
        }
        return ids;
    }

    @Test
    public void followedSubjectsShowAsChips() {
        api.addUserSubject(new AddSubject(1)).blockingGet();
        api.addUserSubject(new AddSubject(3)).blockingGet();
        open();

        // Waiting for row 1 means both chips have been laid out.
        await(() -> row(fragment.chipList, 1) != null);
        assertEquals("COMP1010", text(row(fragment.chipList, 0), 0));
        assertEquals("MATH1001", text(row(fragment.chipList, 1), 0));
        float density = home.getResources().getDisplayMetrics().density;
        // The chip list is 46 dp high, converted to pixels and truncated; at a density of 1.5 that
        // is 69 pixels.
        assertEquals((int) (46 * density), fragment.chipList.getLayoutParams().height);
    }

    @Test
    public void searchFromThreeCharactersFindsTheInstitutionsSubjects() {
        open();
        fragment.searchBox.setText("co");
        assertEquals(View.VISIBLE, fragment.hintLayout.getVisibility());
        // With fewer than three characters, the hint shows and the results stay hidden.
        assertEquals(View.INVISIBLE, fragment.subjectList.getVisibility());

        fragment.searchBox.setText("comp");
        await(() -> row(fragment.subjectList, 1) != null);
        assertEquals(View.INVISIBLE, fragment.hintLayout.getVisibility());
        assertEquals(View.VISIBLE, fragment.subjectList.getVisibility());
        assertEquals(2, fragment.subjectList.getAdapter().getItemCount());
        assertEquals("Introduction to Programming", text(row(fragment.subjectList, 0), R.id.textViewFollowSubjectsListItemName));
        assertEquals("COMP2020", text(row(fragment.subjectList, 1), R.id.textViewFollowSubjectsListItemCode));

        // Engineering Design matches too, but belongs to another institution.
        fragment.searchBox.setText("engineering");
        // Results are limited to the account's institution, so the count drops to zero.
        await(() -> fragment.subjectList.getAdapter().getItemCount() == 0);
    }

    @Test
    public void tappingAResultFollowsItThenUnfollowsIt() {
        open();
        fragment.searchBox.setText("calculus");
        await(() -> row(fragment.subjectList, 0) != null);

        // Tapping the result follows subject 3; tapping the same row again below unfollows it.
        row(fragment.subjectList, 0).performClick();
        await(() -> row(fragment.chipList, 0) != null);
        assertEquals("MATH1001", text(row(fragment.chipList, 0), 0));
        assertEquals("[3]", followedOnServer().toString());

        row(fragment.subjectList, 0).performClick();
        await(() -> fragment.chipList.getAdapter().getItemCount() == 0);
        assertEquals("[]", followedOnServer().toString());
    }

    @Test
    public void removingAChipUnfollowsItsSubject() {
        api.addUserSubject(new AddSubject(2)).blockingGet();
        api.addUserSubject(new AddSubject(4)).blockingGet();
        open();
        await(() -> row(fragment.chipList, 1) != null);

        // Chip 0 is subject 2; removing it leaves only subject 4 followed.
        row(fragment.chipList, 0).performClick();
        await(() -> fragment.chipList.getAdapter().getItemCount() == 1);
        assertEquals("[4]", followedOnServer().toString());

        // Back on the UZoo wall, its subject bar lists what is still followed.
        home.onBackPressed();
        // The subject bar refreshes once the wall is back, and codes() reads every subject code
        // under it.
        await(() -> codes(home.findViewById(R.id.subjectSelectionBar)).toString().equals("[BUSN1100]"));
    }

    @Test
    public void aFollowSentJustBeforeLeavingTheAppShowsOnReturn() {
        open();
        fragment.searchBox.setText("calculus");
        await(() -> row(fragment.subjectList, 0) != null);

        row(fragment.subjectList, 0).performClick();
        // The activity is cycled at once, without waiting for the follow's reply, and the chip
        // must still appear after resume.
        SubjectsTesting.controller.pause().stop().restart().resume();
        await(() -> row(fragment.chipList, 0) != null);
        assertEquals("MATH1001", text(row(fragment.chipList, 0), 0));
    }

    /**
     * Walks the view tree depth first and collects the text of every view with the subject-code
     * id, in layout order.
     */
    private static List<String> codes(View view) {
        List<String> codes = new ArrayList<>();
        if (view.getId() == R.id.textViewSubjectCode) {
            codes.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            codes.addAll(codes(((ViewGroup) view).getChildAt(i)));
        }
        return codes;
    }
}
