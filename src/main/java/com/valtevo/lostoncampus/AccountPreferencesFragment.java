/*
 * Shows the user's account profile as a preference screen and syncs it with a remote API through
 * StudentVipClient, using a private SharedPreferences file. When the view is created, it fetches
 * the user's details and writes the response into preferences through storeAccount. It then
 * re-inflates the preference XML and fills in each summary in populatePreferences, which finally
 * sets detailsLoaded. After that, every SharedPreferences change sets hasUnsavedChanges, so the
 * toolbar check button or the Save choice in confirmDiscardChanges runs saveAccountDetails, which
 * uploads the account and goes back once the sync succeeds. Year and study list choices are stored
 * as strings and copied into separate int keys.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.model.ApiAction;
import com.valtevo.lostoncampus.model.ApiCallback;
import com.valtevo.lostoncampus.model.ProfileField;
import com.valtevo.lostoncampus.model.StudentVipClient;
import com.valtevo.lostoncampus.features.campus_home.CampusHome;

import java.util.Calendar;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Activity base context set in onCreate and used to build API clients; populatePreferences
     * does nothing while it is still null.
     */
    Context context;
    /**
     * Opens the same file name and mode that onCreatePreferences gives the preference manager, so
     * values written by the preference widgets are read back here.
     */
    SharedPreferences sharedPrefs;
    EditTextPreference firstNamePref;
    EditTextPreference lastNamePref;
    ListPreference genderPref;
    ListPreference studentTypePref;
    ListPreference studyTypePref;
    ListPreference postgradPref;
    EditTextPreference coursePref;

    /**
     * These four lists persist string values under their *_STRING keys; onSharedPreferenceChanged
     * copies each choice into a matching int key, and populatePreferences restores the selection
     * from that int key.
     */
    ListPreference startYearPref;
    ListPreference endYearPref;
    ListPreference studyFirstPref;
    ListPreference studySecondPref;

    Typeface typeface;
    /**
     * Kept so the same preference XML root can be inflated again after an account refresh.
     */
    String rootKey;
    /**
     * Overlay found in onViewCreated; both API callbacks use it to show and fade status messages.
     */
    OverlayLoaderView loader;
    /**
     * Set by any preference change after detailsLoaded. Cleared after a successful save's fade or
     * when the user picks Don't Save, and reset in onCreate.
     */
    boolean hasUnsavedChanges = false;
    /**
     * Stays false until the first populatePreferences run finishes, so writes made during loading
     * (storeAccount and the setValue calls in populatePreferences) are not counted as user edits.
     */
    boolean detailsLoaded = false;
    boolean autoSave = true;

    /**
     * Both are set in onCreate; if the application lookup throws, analytics stays null and
     * onResume's logging fails inside its catch.
     */
    private String screenName;
    private FirebaseAnalytics analytics;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Points the preference manager at the same private file sharedPrefs uses, so widget edits
        // land where this fragment reads them.
        getPreferenceManager().setSharedPreferencesName(getString(R.string.PREFS_NAME));
        getPreferenceManager().setSharedPreferencesMode(getActivity().MODE_PRIVATE);
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        this.rootKey = rootKey;


        // Inflated here and again after each successful refresh so the widgets pick up newly
        // stored values.
        setPreferencesFromResource(R.xml.account_preferences, rootKey);
    }

    /**
     * True when no edits are pending, for callers to check before leaving the screen.
     */
    public boolean isSaved(){

        return !hasUnsavedChanges;
    }


    /**
     * Finds each preference widget, caches it in its field for onSharedPreferenceChanged, and sets
     * its summary to the current value or "-" when none is usable. It is skipped when onCreate has
     * not run or the fragment is detached.
     */
    public void populatePreferences(){
        if(context != null && isAdded()) {
            firstNamePref = (EditTextPreference) findPreference(getString(R.string.USER_FIRST_NAME));
            firstNamePref.setSummary(firstNamePref.getText());

            lastNamePref = (EditTextPreference) findPreference(getString(R.string.USER_LAST_NAME));
            // A missing key returns the default "null", so a missing value and a stored literal
            // "null" both show "-".
            if (sharedPrefs.getString(getString(R.string.USER_LAST_NAME), "null").equals("null")) {
                lastNamePref.setSummary("-");
            } else {
                lastNamePref.setSummary(lastNamePref.getText());
            }
            genderPref = (ListPreference) findPreference(getString(R.string.USER_GENDER));
            genderPref.setSummary(genderPref.getEntry().toString());

            studentTypePref = (ListPreference) findPreference(getString(R.string.USER_STUDENT_TYPE));
            // A value that matches none of the entry values gives a null entry, so either check
            // falls back to "-".
            if (studentTypePref.getValue() != null && studentTypePref.getEntry() != null) {
                studentTypePref.setSummary(studentTypePref.getEntry().toString());
            } else {
                studentTypePref.setSummary("-");
            }


            studyTypePref = (ListPreference) findPreference(getString(R.string.USER_STUDY_TYPE));
            if (studyTypePref.getValue() != null && studyTypePref.getEntry() != null) {
                studyTypePref.setSummary(studyTypePref.getEntry().toString());
            } else {
                studyTypePref.setSummary("-");
            }


            postgradPref = (ListPreference) findPreference(getString(R.string.USER_WILL_DO_POSTGRAD));
            if (postgradPref.getValue() != null && postgradPref.getEntry() != null) {
                postgradPref.setSummary(postgradPref.getEntry().toString());
            } else {
                postgradPref.setSummary("-");
            }


            coursePref = (EditTextPreference) findPreference(getString(R.string.USER_COURSE));
            if (sharedPrefs.getString(getString(R.string.USER_COURSE), "null").equals("null") || coursePref.getText() == null) {
                coursePref.setSummary("-");
            } else {
                coursePref.setSummary(coursePref.getText());
            }

            // Builds 21 year strings from ten years before to ten after the current year: for
            // current year Y, values[0] is Y-10, values[10] is Y and values[20] is Y+10.
            CharSequence[] values = new CharSequence[21];
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            int counter = 0;
            for (int i = currentYear - 10; i <= currentYear + 10; i++) {
                values[counter] = Integer.toString(i);
                counter++;
            }

            // Entries and entry values are the same strings, so the persisted value is the year
            // itself and parses straight back to an int.
            startYearPref = (ListPreference) findPreference(getString(R.string.USER_START_YEAR_STRING));
            startYearPref.setEntries(values);
            startYearPref.setEntryValues(values);
            // The int key is the source of the selection, and -1 means unset. setValue persists
            // the string and fires onSharedPreferenceChanged, which is not counted as an edit on
            // the first pass because detailsLoaded is still false.
            int startYear = sharedPrefs.getInt(getString(R.string.USER_START_YEAR), -1);
            if (startYear != -1) {
                startYearPref.setValue(Integer.toString(startYear));
            }

            // A stored year outside the 21-year window has no matching entry, so getEntry is null
            // and the summary shows "-".
            if (sharedPrefs.getString(getString(R.string.USER_START_YEAR_STRING), "null").equals("null") || startYearPref.getEntry() == null) {
                startYearPref.setSummary("-");
            } else {
                startYearPref.setSummary(startYearPref.getEntry().toString());

            }

            endYearPref = (ListPreference) findPreference(getString(R.string.USER_END_YEAR_STRING));
            endYearPref.setEntries(values);
            endYearPref.setEntryValues(values);
            int endYear = sharedPrefs.getInt(getString(R.string.USER_END_YEAR), -1);
            if (endYear != -1) {
                endYearPref.setValue(Integer.toString(endYear));
            }

            if (sharedPrefs.getString(getString(R.string.USER_END_YEAR_STRING), "null").equals("null") || endYearPref.getEntry() == null) {
                endYearPref.setSummary("-");
            } else {
                endYearPref.setSummary(endYearPref.getEntry().toString());
            }

            // The study lists keep the entries from the XML; only their selected value is restored
            // from the int key.
            studyFirstPref = (ListPreference) findPreference(getString(R.string.USER_STUDY_FIRST_STRING));
            int studyFirst = sharedPrefs.getInt(getString(R.string.USER_STUDY_FIRST), -1);
            if (studyFirst != -1) {
                studyFirstPref.setValue(Integer.toString(studyFirst));
            }
            if (sharedPrefs.getString(getString(R.string.USER_STUDY_FIRST_STRING), "null").equals("null") || studyFirstPref.getEntry() == null) {
                studyFirstPref.setSummary("-");
            } else {
                studyFirstPref.setSummary(studyFirstPref.getEntry().toString());
            }


            studySecondPref = (ListPreference) findPreference(getString(R.string.USER_STUDY_SECOND_STRING));
            int studySecond = sharedPrefs.getInt(getString(R.string.USER_STUDY_SECOND), -1);
            if (studySecond != -1) {
                studySecondPref.setValue(Integer.toString(studySecond));
            }

            if (sharedPrefs.getString(getString(R.string.USER_STUDY_SECOND_STRING), "null").equals("null") || studySecondPref.getEntry() == null) {
                studySecondPref.setSummary("-");
            } else {
                studySecondPref.setSummary(studySecondPref.getEntry().toString());
            }
            // From now on, every preference change is treated as an unsaved edit.
            detailsLoaded = true;
        }
    }

    /**
     * Does nothing when there are no pending edits. Save keeps the screen open until the sync
     * succeeds; Don't Save clears the flag before going back, so isSaved then reports true.
     */
    public void confirmDiscardChanges(){
        if(hasUnsavedChanges) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Unsaved Details");
            builder.setMessage("Unsaved changes detected. Would you like to save these details?");
            builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    autoSave = true;
                    saveAccountDetails();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Dont Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    hasUnsavedChanges = false;
                    dialog.dismiss();
                    // The dialog can outlive the fragment, so going back is skipped once the
                    // fragment is detached.
                    if (getActivity() != null && isAdded()) {
                        getActivity().onBackPressed();
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    /**
     * Does nothing without pending edits. Otherwise it shows the loader and sends the account
     * loaded from preferences. On UPDATE_USER_DETAILS success it fades "Account synced" over 750
     * ms, then clears the flag and goes back. On error the flag stays set, so the user can save
     * again.
     */
    public void saveAccountDetails(){
        if(hasUnsavedChanges) {
            StudentVipClient apiClient = new StudentVipClient(context, new ApiCallback() {
                @Override
                public void onStart(ApiAction type) {

                }

                @Override
                public void onSuccess(ApiAction type, JSONObject response) {
                    // The response can arrive after the fragment has left, so success handling
                    // needs it still attached.
                    if (type == ApiAction.UPDATE_USER_DETAILS && isAdded()) {
                        loader.fadeOutAfterDelay("Account synced", 750, new Reloadable() {
                            @Override
                            public void onReload() {
                                // The flag is cleared only when the fade completes, not when the
                                // response arrives.
                                hasUnsavedChanges = false;
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(ApiAction type, String error) {
                    if (type == ApiAction.UPDATE_USER_DETAILS) {
                        loader.fadeOutShortOrLong("Error syncing account details", false, new Reloadable() {
                            @Override
                            public void onReload() {

                            }
                        });
                    }
                }
            });

            loader.setStatus("Syncing Account Details");
            loader.setLoaderVisible(true);
            apiClient.updateUserDetails(apiClient.loadAccountFromPrefs());
        }
    }
    /**
     * Expects the response to hold a "data" object. If it has a campus, the campus id is saved and
     * the host CampusHome is asked to refresh its settings fragment with that id. A JSONException,
     * for example a missing "data" key, is printed and the whole response is still stored.
     */
    public void storeAccount(JSONObject data){
        StudentVipClient apiClient = new StudentVipClient(context, null);
        Timber.d("LOC-PREF", "Storing account: " + data);
        try {
            JSONObject locData = data.getJSONObject("data");
            if(locData != null) {
                if(!locData.isNull(ProfileField.CAMPUS.getValue())){
                    int attendingCampus = locData.getJSONObject(ProfileField.CAMPUS.getValue()).getInt("id");
                    sharedPrefs.edit()
                            .putInt(getString(
                                    R.string.USER_ATTENDING_CAMPUS),
                                    attendingCampus)
                            .apply();

                    // apply updates the in-memory preferences at once, so this read sees the id
                    // just written.
                    Timber.tag("LOC-ATTENDING-CAMPUS").d("Attending campus set: " + sharedPrefs.getInt(getString(R.string.USER_ATTENDING_CAMPUS), -1));
                    ((CampusHome)getActivity()).refreshSettingsFragment(sharedPrefs.getInt(getString(R.string.USER_ATTENDING_CAMPUS), -1));
                }
                // Runs after the campus id is saved, because removing the key first would lose it.
                // The removals change the same data object passed to storeUserFromJson, so campus
                // and institution are not stored there.
                if(!locData.isNull(ProfileField.CAMPUS.getValue())){
                    locData.remove(ProfileField.CAMPUS.getValue());
                }
                if(!locData.isNull(ProfileField.INSTITUTION.getValue())){
                    locData.remove(ProfileField.INSTITUTION.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiClient.storeUserFromJson(data);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // PreferenceFragmentCompat's onCreate calls onCreatePreferences, so the XML is inflated
        // before sharedPrefs and context are set below.
        super.onCreate(savedInstanceState);


        sharedPrefs = getActivity().getSharedPreferences(getString(R.string.PREFS_NAME), getActivity().MODE_PRIVATE);
        context = getActivity().getBaseContext();
        hasUnsavedChanges = false;

        // Font used for the toolbar title in onViewCreated.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Light.ttf");

        try {
            analytics = ((LocApplication) getActivity().getApplication()).getAnalytics();
            screenName = "User Details";
        } catch (Exception ignored) {

        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v =  super.onCreateView(inflater, container, savedInstanceState);

        return v;
    }
    @Override
    public void onPause() {
        // Stops listening while paused, so changes made elsewhere are not flagged as edits here;
        // onResume registers again.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            // If onCreate's lookup failed, analytics is null and the exception is swallowed, so
            // the screen still resumes.
            analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        } catch (Exception ignored) {

        }
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every change after loading sets the flag, including the int copies this method writes.
        // Each such write fires this method again with an int key that matches no branch below, so
        // it only sets the flag.
        if(detailsLoaded) {

            hasUnsavedChanges = true;
            autoSave = false;
        }
        Timber.d("LOC-PREF", "Preferences changed! Key: " + key);

        if (key.equals(getString(R.string.USER_FIRST_NAME))) {
            if (firstNamePref != null) {
                firstNamePref.setSummary(firstNamePref.getText());
            }
        }
        if (key.equals(getString(R.string.USER_LAST_NAME))) {
            if (lastNamePref != null) {

                lastNamePref.setSummary(lastNamePref.getText());
            }
        }
        if (key.equals(getString(R.string.USER_GENDER))) {
            if (genderPref != null) {
                genderPref.setSummary(genderPref.getEntry().toString());

            }
        }
        if (key.equals(getString(R.string.USER_STUDENT_TYPE))) {
            if (studentTypePref != null && studentTypePref.getEntry() != null
                    ) {
                studentTypePref.setSummary(studentTypePref.getEntry().toString());
            }
        }
        if (key.equals(getString(R.string.USER_STUDY_TYPE))) {
            if (studyTypePref != null && studyTypePref.getEntry() != null) {
                studyTypePref.setSummary(studyTypePref.getEntry().toString());
            }
        }
        if (key.equals(getString(R.string.USER_WILL_DO_POSTGRAD))) {
            if (postgradPref != null && postgradPref.getEntry() != null) {
                postgradPref.setSummary(postgradPref.getEntry().toString());
            }
        }
        // Choosing a start year updates its summary and copies the chosen year string into the int
        // key USER_START_YEAR, which populatePreferences reads later.
        if (key.equals(getString(R.string.USER_START_YEAR_STRING))) {
            if (startYearPref != null) {
                startYearPref.setSummary(startYearPref.getEntry().toString());
                if(startYearPref.getValue() != null) {

                    // The year lists' values are plain year strings built in populatePreferences,
                    // so they parse directly.
                    int startYear = Integer.parseInt(startYearPref.getValue());
                    sharedPrefs.edit()
                            .putInt(getString(R.string.USER_START_YEAR), startYear)
                            .apply();
                }
            }
        }
        if (key.equals(getString(R.string.USER_END_YEAR_STRING))) {
            if (endYearPref != null) {
                endYearPref.setSummary(endYearPref.getEntry().toString());
                if(endYearPref.getValue() != null) {
                    int endYear = Integer.parseInt(endYearPref.getValue());
                    sharedPrefs.edit()
                            .putInt(getString(R.string.USER_END_YEAR), endYear)
                            .apply();
                }
            }
        }
        // Like the year lists, the chosen study value is copied into an int key, so its entry
        // values must be numeric strings.
        if (key.equals(getString(R.string.USER_STUDY_FIRST_STRING))) {
            if (studyFirstPref != null) {
                studyFirstPref.setSummary(studyFirstPref.getEntry().toString());
                if(studyFirstPref.getValue() != null) {
                    int studyFirst = Integer.parseInt(studyFirstPref.getValue());
                    sharedPrefs.edit()
                            .putInt(getString(R.string.USER_STUDY_FIRST), studyFirst)
                            .apply();
                }
            }
        }
        if (key.equals(getString(R.string.USER_STUDY_SECOND_STRING))) {
            if (studySecondPref != null) {
                studySecondPref.setSummary(studySecondPref.getEntry().toString());
                if(studySecondPref.getValue() != null) {

                    int studySecond = Integer.parseInt(studySecondPref.getValue());
                    sharedPrefs.edit()
                            .putInt(getString(R.string.USER_STUDY_SECOND), studySecond)
                            .apply();
                }
            }
        }
        if (key.equals(getString(R.string.USER_COURSE))) {
            if (coursePref != null && coursePref.getText() != null) {
                coursePref.setSummary(coursePref.getText());
            }
        }

    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The settings icon is hidden and the navigation icon becomes a check that saves when
        // edits are pending and otherwise goes back.
        view.setBackgroundColor(Color.parseColor("#FFFFFF"));
        final View toolbarView = view.findViewById(R.id.toolbarPreferencesUserDetails);
        final TextView tvToolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        final ImageView toolbarSettings = view.findViewById(R.id.toolbar_settings_img);
        if(toolbarSettings != null){
            toolbarSettings.setVisibility(View.GONE);
        }
        toolbar.setNavigationIcon(R.drawable.ic_check_24dp);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasUnsavedChanges){
                    saveAccountDetails();
                }else {
                    getActivity().onBackPressed();
                }
            }
        });
        tvToolbarTitle.setTypeface(typeface);
        tvToolbarTitle.setText("Account Details");

        // Assigned before the request is sent, because both callbacks below use the loader.
        loader = view.findViewById(R.id.viewOverlayLoader);
        StudentVipClient apiClient = new StudentVipClient(this.context, new ApiCallback() {
            @Override
            public void onStart(ApiAction type) {

            }

            @Override
            public void onSuccess(ApiAction type, JSONObject response) {
                if (type == ApiAction.USER_DETAILS && isAdded()) {
                    Timber.d("LOC-PREF", "Account refresh: " + response.toString());
                    storeAccount(response);
                    // Re-inflating replaces the widgets with ones showing the values storeAccount
                    // just wrote. populatePreferences must follow, because the cached fields still
                    // point at the old widgets.
                    setPreferencesFromResource(R.xml.account_preferences, rootKey);
                    populatePreferences();
                    loader.fadeOutAfterDelay("Account Refreshed", 500, new Reloadable() {
                        @Override
                        public void onReload() {

                        }
                    });
                }
            }

            @Override
            public void onError(ApiAction type, String error) {
                if(isAdded()) {
                    // On failure the screen still fills from values stored earlier, and
                    // detailsLoaded is set so later edits count.
                    populatePreferences();
                    loader.fadeOutShortOrLong("Error refreshing account details", false, new Reloadable() {
                        @Override
                        public void onReload() {

                        }
                    });
                }
            }

        });
        // Fetches USER_DETAILS for the account stored in preferences; the loader is shown until a
        // callback fades it.
        apiClient.getUserDetails(apiClient.loadAccountFromPrefs());
        loader.setStatus("Refreshing...");
        loader.setLoaderVisible(true);

    }
}
