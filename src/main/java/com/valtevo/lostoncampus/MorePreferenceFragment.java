/*
 * Builds the "More" settings screen from the preferences XML. It shows the map campus and "My
 * campus", routes the privacy, about, feedback and account items to the CampusHome activity, shows
 * the app version, and handles logout. Logout asks for confirmation, then starts two background
 * tasks: one deletes saved points of interest and the other deletes votes. Each success sets its
 * own flag and calls finishLogoutIfReady. Only when both flags are set does it clear shared
 * preferences and open the Welcome screen. Every click handler and campus lookup casts the host to
 * CampusHome, and a screen-view event is logged each time the fragment is unhidden.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.Introduction.Welcome;
import com.valtevo.lostoncampus.features.campus_home.CampusHome;
import com.valtevo.lostoncampus.tasks.votes.DeletePoisTask;
import com.valtevo.lostoncampus.tasks.votes.DeleteVotesTask;
import com.valtevo.lostoncampus.tasks.votes.TaskListener;

import io.realm.Realm;

public class MorePreferenceFragment extends androidx.preference.PreferenceFragmentCompat {

    /**
     * Loaded in onCreate and used for the toolbar title in onCreateView.
     */
    Typeface boldTypeface;
    /**
     * Assigned in onCreate. clearPreferences depends on it being set before logout runs.
     */
    SharedPreferences prefs;

    Preference aboutPref, editAccountPref, logoutPref, mapCampusPref, attendingCampusPref, privacyPref, versionPref, feedbackPref;

    //Analytics Components
    private FirebaseAnalytics analytics;
    private String screenName;

    /**
     * Each flag is set only by its task's onSuccess. If either task reports an error, its flag
     * stays false and the Welcome screen is never reached.
     */
    private boolean poisDeleted = false;
    private boolean votesDeleted = false;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        setPreferencesFromResource(R.xml.preferences, rootKey);
        // Reads its own preferences handle because PreferenceFragmentCompat calls
        // onCreatePreferences from within super.onCreate, before the prefs field is assigned.
        SharedPreferences settings = getActivity().getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
        int campusId = settings.getInt(getString(R.string.USER_CAMPUS), -1);
        // Falls back to the map campus when no attending campus is stored. With neither stored,
        // both ids are -1.
        int uzooCampusId = settings.getInt(getString(R.string.USER_ATTENDING_CAMPUS), campusId);

        // Both results are dereferenced for the summaries below, so the stored ids must resolve to
        // campuses.
        final Campus campus = ((CampusHome) getActivity()).findCampus(campusId);
        final Campus uzooCampus = ((CampusHome) getActivity()).findCampus(uzooCampusId);

        //PREFERENCE ITEMS
        mapCampusPref = findPreference(getContext().getString(R.string.PREFS_ITEM_KEY_MAP_CAMPUS));
        mapCampusPref.setSummary(campus.getInstitution().getAbbreviation() + ", " + campus.getName());
        mapCampusPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CampusHome activity = (CampusHome) getActivity();
                // Opens the campus list with campus type "map", so that list ticks the campus
                // stored under USER_CAMPUS.
                activity.openCampusList("map");

                return true;
            }
        });

        attendingCampusPref = findPreference(getContext().getString(R.string.PREFS_ITEM_KEY_ATTENDING_CAMPUS));
        attendingCampusPref.setSummary(uzooCampus.getInstitution().getAbbreviation() + ", " + uzooCampus.getName());
        attendingCampusPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // This item only shows an information dialog. "My campus" cannot be changed from
                // this screen.
                androidx.appcompat.app.AlertDialog.Builder dlgBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

                dlgBuilder.setTitle("My Campus");
                dlgBuilder.setMessage("To change 'My campus', go to campusportal.example - you can only do this once every 24hrs.");
                dlgBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                androidx.appcompat.app.AlertDialog dialog = dlgBuilder.create();
                dialog.show();

                return true;
            }
        });

        privacyPref = findPreference(getString(R.string.PREFS_ITEM_KEY_PRIVACY));
        privacyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CampusHome activity = (CampusHome) getActivity();
                activity.openPrivacyPage();

                return true;
            }
        });

        aboutPref = findPreference(getString(R.string.PREFS_ITEM_KEY_ABOUT));
        aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CampusHome activity = (CampusHome) getActivity();
                activity.openAboutPage();

                return true;
            }
        });

        feedbackPref = findPreference(getString(R.string.PREFS_ITEM_KEY_FEEDBACK));
        feedbackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CampusHome activity = (CampusHome) getActivity();
                activity.openFeedback(-1);

                return true;
            }
        });

        logoutPref = findPreference(getString(R.string.PREFS_ITEM_KEY_LOGOUT));
        logoutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showLogoutDialog();

                return true;
            }
        });

        versionPref = findPreference(getContext().getString(R.string.PREFS_ITEM_KEY_VERSION));
        versionPref.setSummary("Lost On Campus - v" + "4.6.3");

        editAccountPref = findPreference(getContext().getString(R.string.PREFS_ITEM_KEY_EDIT_ACCOUNT));
        editAccountPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CampusHome activity = (CampusHome) getActivity();
                activity.openUserDetails();

                return true;
            }
        });
    }


    public void clearPreferences(){
        // commit writes synchronously, so the preferences are already empty when the Welcome
        // activity starts.
        prefs.edit().clear().commit();
    }

    /**
     * Called from both task callbacks. Only the callback that arrives second, when both flags are
     * true, proceeds.
     */
    public void finishLogoutIfReady(){

        //STEP 3: Clear shared preferences
        //STEP 4: Back to welcome

        if (poisDeleted && votesDeleted){
            clearPreferences();

            Intent go_intro_screen = new Intent(getContext(), Welcome.class);
            startActivity(go_intro_screen);
            // Finishing the current activity means Back cannot return to the logged-out screen.
            getActivity().finish();
        }
    }

    public void startLogout(){

        //STEP 0: Ignore if the context is null
        if (getContext() == null){
            return;
        }


        //STEP 1: Clear Saved POI's
        Realm realm = Realm.getDefaultInstance();
            AsyncTask<Void, Integer, String> taskDelPOI = new DeletePoisTask(
                getContext(),
                realm.getConfiguration(),
                new TaskListener() {
                    @Override
                    public void onSuccess(String message) {
                        //Mark task as done
                        poisDeleted = true;
                        finishLogoutIfReady();
                    }

                    @Override
                    public void onProgress(int progress, int total) {

                    }

                    @Override
                    public void onError(Throwable e1) {

                    }
                });
        realm.close();

        //STEP 2: Clear upvotes and downvotes
        AsyncTask<Void, Integer, String> taskDelVotes = new DeleteVotesTask(getContext(), new TaskListener() {
            @Override
            public void onSuccess(String message) {
                votesDeleted = true;
                finishLogoutIfReady();
            }

            @Override
            public void onProgress(int progress, int total) {

            }

            @Override
            public void onError(Throwable e1) {

            }
        });

        // Both tasks are created before either starts. Their completion order does not matter,
        // because finishLogoutIfReady checks both flags.
        taskDelPOI.execute();
        taskDelVotes.execute();

    }

    public void showLogoutDialog() {
        androidx.appcompat.app.AlertDialog.Builder dlgBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        dlgBuilder.setTitle("Logout?");
        dlgBuilder.setMessage("Are you sure that you wish to log out?");
        dlgBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog is dismissed before the asynchronous logout begins.
                startLogout();
            }
        });

        dlgBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog dialog = dlgBuilder.create();
        dialog.show();
    }

    /**
     * Updates the "My campus" summary with the given id. The id must resolve through findCampus,
     * because its result is dereferenced.
     */
    public void updateAttendingCampusLabel(int campusId) {
        // attendingCampusPref is null until onCreatePreferences has run.
        if (attendingCampusPref != null) {
            Campus campus = ((CampusHome) getActivity()).findCampus(campusId);

            attendingCampusPref.setSummary(campus.getInstitution().getAbbreviation() + ", " + campus.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Bold.ttf");

        prefs = getActivity().getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);

        try{
            // If the application is not a LocApplication, the exception is swallowed and analytics
            // and screenName stay null.
            LocApplication l = (LocApplication)getActivity().getApplication();

            analytics = l.getAnalytics();

            screenName = "More Tab";
        }catch(Exception e){

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Gives the preference list an opaque white background.
        view.setBackgroundColor(Color.parseColor("#FFFFFF"));

        view.findViewById(R.id.toolbarPreferencesHome);
        TextView toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        toolbarTitle.setTypeface(boldTypeface);
        toolbarTitle.setText("More");

        ImageView imgSettings = (ImageView) view.findViewById(R.id.toolbar_settings_img);

        if(imgSettings != null)
            imgSettings.setVisibility(View.GONE);

        // The toolbar back arrow behaves like the system Back button.
        toolbar.setNavigationIcon(R.drawable.ic_back_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        // The screen view is logged when the fragment is shown again through show/hide rather than
        // on resume. A null analytics object throws here, and the exception is swallowed.
        if(!hidden){
            try{
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
                analytics.logEvent("screen_view", bundle);

            }catch(Exception e){

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
