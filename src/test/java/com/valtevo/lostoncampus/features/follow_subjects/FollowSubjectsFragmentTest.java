package com.valtevo.lostoncampus.features.follow_subjects;

import static com.valtevo.lostoncampus.Introduction.IntroTesting.await;
import static com.valtevo.lostoncampus.Introduction.IntroTesting.http;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.Database.Models.Campus.Institution;
import com.valtevo.lostoncampus.Database.Models.Subjects.AddSubject;
import com.valtevo.lostoncampus.Database.Models.Subjects.UserSubject;
import com.valtevo.lostoncampus.R;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FollowSubjectsFragmentTest {

    /** Hosts the fragment as CampusHome does, recording the follow events it reports. */
    public static class Host extends AppCompatActivity implements FollowSubjectsFragment.FollowSubjectsListener {
        final List<String> events = new ArrayList<>();
        @Override public void onStopped() { events.add("stopped"); }
        @Override public void onSubjectFollowed(int subjectId) { events.add("followed " + subjectId); }
        @Override public void onSubjectUnfollowed(int subjectId) { events.add("unfollowed " + subjectId); }
    }

    private static ApiServer server;
    private static int users;
    private LostApi api;
    private Host host;
    private FollowSubjectsFragment fragment;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("lostoncampus.api", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("lostoncampus.api");
    }

    /** A signed-in user whose UZoo campus (1) belongs to institution 1. */
    @Before
    public void signIn() throws Exception {
        LocApplication app = (LocApplication) RuntimeEnvironment.getApplication();
        String token = new JSONObject(http("POST", server.baseUrl() + "users",
                "{\"email\":\"sub" + (++users) + "@uni.example\",\"password\":\"pw\"}"))
                .getJSONObject("data").getJSONObject("access_token").getString("access_token");
        app.getComponent().getPreferences().edit().putString(app.getString(R.string.USER_TOKEN), token)
                .putInt(app.getString(R.string.uzoo_selected_campus), 1).commit();
        api = app.getComponent().getApiService();
        Institution institution = new Institution();
        institution.setId(1);
        Campus campus = new Campus();
        campus.setId(1);
        campus.setInstitution(institution);
        Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealm(campus));
    }

    private void open() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        fragment = new FollowSubjectsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }

    private List<Integer> followedOnServer() {
        List<Integer> ids = new ArrayList<>();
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

        await(() -> row(fragment.chipList, 1) != null);
        assertEquals("COMP1010", text(row(fragment.chipList, 0), 0));
        assertEquals("MATH1001", text(row(fragment.chipList, 1), 0));
        float density = host.getResources().getDisplayMetrics().density;
        assertEquals((int) (46 * density), fragment.chipList.getLayoutParams().height);
    }

    @Test
    public void searchFromThreeCharactersFindsTheInstitutionsSubjects() {
        open();
        fragment.searchBox.setText("co");
        assertEquals(View.VISIBLE, fragment.hintLayout.getVisibility());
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
        await(() -> fragment.subjectList.getAdapter().getItemCount() == 0);
    }

    @Test
    public void tappingAResultFollowsItThenUnfollowsIt() {
        open();
        fragment.searchBox.setText("calculus");
        await(() -> row(fragment.subjectList, 0) != null);

        row(fragment.subjectList, 0).performClick();
        await(() -> row(fragment.chipList, 0) != null);
        assertEquals("MATH1001", text(row(fragment.chipList, 0), 0));
        assertEquals("[3]", followedOnServer().toString());

        row(fragment.subjectList, 0).performClick();
        await(() -> fragment.chipList.getAdapter().getItemCount() == 0);
        assertEquals("[]", followedOnServer().toString());
        assertEquals("[followed 3, unfollowed 3]", host.events.toString());
    }

    @Test
    public void removingAChipUnfollowsItsSubject() {
        api.addUserSubject(new AddSubject(2)).blockingGet();
        api.addUserSubject(new AddSubject(4)).blockingGet();
        open();
        await(() -> row(fragment.chipList, 1) != null);

        row(fragment.chipList, 0).performClick();
        await(() -> fragment.chipList.getAdapter().getItemCount() == 1);
        assertEquals("[4]", followedOnServer().toString());
        assertEquals("[unfollowed 2]", host.events.toString());
    }
}
