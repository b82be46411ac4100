/*
 * Startup screen that syncs campuses, categories and places through three background tasks, then
 * sends the user to the Welcome activity when the sign-up flag is set, or otherwise to CampusHome
 * once permissions are granted. onCreate opens Realm and the preferences, binds the views, builds
 * the three tasks with listeners, logs a launch event and calls startUpdates. startUpdates
 * launches each task at most once, guarded by the shared done and requested flags. Each success
 * listener marks its flag and, once isAllDataReady holds, routes onward. Each error listener
 * clears its requested flag and calls onConnectionFailed, which shows a retry dialog or a one-time
 * offline toast.
 */
package com.valtevo.lostoncampus.features.initialize;

import timber.log.Timber;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Introduction.Welcome;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.features.campus_home.CampusHome;
import com.valtevo.lostoncampus.features.initialize.component.InitializeComponentImpl;
import com.valtevo.lostoncampus.model.ApiAction;
import com.valtevo.lostoncampus.model.ApiCallback;
import com.valtevo.lostoncampus.model.StudentVipClient;
import com.valtevo.lostoncampus.model.ProfileField;
import com.valtevo.lostoncampus.tasks.votes.TaskListener;
import com.valtevo.lostoncampus.tasks.votes.UpdateCampusesTask;
import com.valtevo.lostoncampus.tasks.votes.UpdateCategoriesTask;
import com.valtevo.lostoncampus.tasks.votes.UpdatePlacesTask;
import com.valtevo.lostoncampus.common.PermissionUtils;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all sync progress as instance flags, so the routing decision is re-evaluated from several
 * callbacks (task listeners, onStart, showWelcome) rather than in one place.
 */
public class Initialize extends AppCompatActivity {

    //SharedPrefs
    SharedPreferences preferences;

    //Firebase Analytics
    private FirebaseAnalytics analytics;
    /**
     * Stays null if the analytics lookup in onCreate fails or the activity is already finishing,
     * and is then sent as the screen name by onResume.
     */
    private String screenName = null;

    //Sync start time
    long startTime;

    //Activity elements
    private LinearLayout loadingLayout, welcomeLayout;
    private TextView loadingText, welcomeText;

    //Handlers
    private Handler handler;

    //Database
    Realm realm;
    /**
     * Passed into each sync task's constructor in onCreate, so it must already be set when those
     * tasks are built; InitializeInjector can assign it directly because the field is
     * package-private.
     */
    LostApi apiService;

    //Bools
    private boolean started;
    /**
     * A "requested" flag blocks a second launch of the same task while it runs, and is cleared
     * again by that task's onError; a "done" flag is set only by the matching on*Loaded method.
     */
    private boolean campusDone = false, campusRequested = false, categoriesDone = false, categoriesRequested = false,
            placesDone = false, placesRequested = false, dialogShowing = false, accountRefreshed = false,
            offlineToastShown = false;

    //Background Syncs
    UpdateCampusesTask campusSync;
    /**
     * The task objects are created once in onCreate and reused by every startUpdates call, which
     * launches one only while its status is still PENDING.
     */
    UpdatePlacesTask placesSync;
    UpdateCategoriesTask categorySync;

    //Attempt counts
    int attemptCount = 0;

    //Timings
    private long placesStartTime, categoryStartTime, campusStartTime;

    /**
     * Asks for one permission at a time, location first; the answer arrives in
     * onRequestPermissionsResult, which chains to the phone state request. CampusHome opens only
     * when both are already held.
     */
    private void checkPermissions() {
        if (PermissionUtils.hasLocationPermission(Initialize.this) && PermissionUtils.hasPhoneStatePermission(Initialize.this)) {
            openCampusHome();
        } else {
            if (PermissionUtils.hasLocationPermission(Initialize.this)) {
                PermissionUtils.requestPhoneStatePermission(Initialize.this);

                if (welcomeText != null) {
                    // Null-checked because this can run from onStart, and the field is only set
                    // once onCreate has bound the views.
                    welcomeText.setText("Lost on Campus requires Phone State access in order to provide accurate mapping functionality.");
                }
            } else {
                PermissionUtils.requestLocationPermission(Initialize.this);
            }
        }
    }

    /**
     * Returns 0 for no usable connection, 1 for cellular and 2 for Wi-Fi, using
     * NetworkCapabilities on API 23+ and the older NetworkInfo type below that. Wi-Fi is tested
     * first, so a network reporting both transports yields 2. Any other transport, such as
     * Ethernet or VPN-only, yields 0, and isNetworkAvailable then treats the device as offline.
     */
    private static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (connectivityManager == null) {
                return 0;
            }

            NetworkCapabilities networkCapabilities =
                    connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (networkCapabilities == null) {
                return 0;
            } else {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return 2; //wifi
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return 1; //cellular
                } else {
                    return 0;
                }
            }
        } else {
            if (connectivityManager == null) {
                return 0;
            }

            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo == null) {
                return 0;
            }

            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 2; //wifi
            }

            if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 1; //cellular
            }

            return 0;
        }
    }

    //Checks whether any network connection is available
    private boolean isNetworkAvailable() {
        int connectionMode = getNetworkType(Initialize.this);
        return connectionMode != 0; //0 is no connection ID
    }

    /**
     * Forwards every launch extra to CampusHome by reading it with getString, so any extra that is
     * not a String is passed on as null. Finishing right after the start removes this screen from
     * the back stack.
     */
    private void openCampusHome() {
        Intent intent = new Intent(getApplicationContext(), CampusHome.class);

        // Pass the launch extras on to CampusHome
        final Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            for (Object key: extras.keySet()) {
                intent.putExtra(key.toString(), extras.getString(key.toString()));
            }
        }

        //Open map activity
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 100);
        finish();
    }

    /**
     * This method, onCategoriesLoaded and onPlacesLoaded share one pattern: log elapsed time since
     * their own start stamp, mark done, and route only if this was the last required piece. For
     * example, with sign-up required, campuses finishing after categories makes isAllDataReady
     * true and opens Welcome; places are not waited for.
     */
    private void onCampusesLoaded() {
        long finishTime = System.currentTimeMillis();
        long delta = (finishTime - campusStartTime);
        Timber.tag("LOC-DONE").d("Done: Campuses " + delta + "ms");
        campusDone = true;

        if (isAllDataReady()) {
            if (requiresLogin()) {
                openWelcomeActivity();
            } else {
                showWelcome();
            }
        }
    }

    /**
     * Same completion logic as onCampusesLoaded; whichever task finishes last performs the
     * routing.
     */
    private void onCategoriesLoaded() {
        long finishTime = System.currentTimeMillis();
        long delta = (finishTime - categoryStartTime);
        Timber.tag("LOC-DONE").d("Done: Categories " + delta + "ms");
        categoriesDone = true;

        if (isAllDataReady()) {
            if (requiresLogin()) {
                openWelcomeActivity();
            } else {
                showWelcome();
            }
        }
    }

    /**
     * Only reached on the path where no login is required, because startUpdates fetches places
     * only there.
     */
    private void onPlacesLoaded() {
        long finishTime = System.currentTimeMillis();
        long delta = (finishTime - placesStartTime);
        Timber.tag("LOC-DONE").d("Done: Places " + delta + "ms");
        placesDone = true;

        if (isAllDataReady()) {
            if (requiresLogin()) {
                openWelcomeActivity();
            } else {
                showWelcome();
            }
        }
    }

    /**
     * Reads the nested "data" object and saves the campus id under USER_ATTENDING_CAMPUS. It then
     * removes the campus and institution entries from that nested object. Because org.json returns
     * the stored child object, those removals also change what storeUserFromJson receives. A
     * JSONException (no "data", or a campus without "id") is printed and storeUserFromJson still
     * runs with the unmodified response.
     */
    private void handleUserDetails(JSONObject data) {
        StudentVipClient client = new StudentVipClient(this, null);

        JSONObject userDetails;
        try {
            userDetails = data.getJSONObject("data");

            if (userDetails != null) {
                //Set the attending campus field
                if (!userDetails.isNull(ProfileField.CAMPUS.getValue())) {
                    int attendingCampusId = userDetails.getJSONObject(ProfileField.CAMPUS.getValue()).getInt("id");
                    preferences.edit().putInt(getString(R.string.USER_ATTENDING_CAMPUS), attendingCampusId).apply();
                    Timber.tag("LOC-ATTENDING-CAMPUS").d("Attending campus set: " + preferences.getInt(getString(R.string.USER_ATTENDING_CAMPUS), -1));
                }

                //Remove unwanted JSON objects
                if (!userDetails.isNull(ProfileField.CAMPUS.getValue())) {
                    userDetails.remove(ProfileField.CAMPUS.getValue());
                }

                if (!userDetails.isNull(ProfileField.INSTITUTION.getValue())) {
                    userDetails.remove(ProfileField.INSTITUTION.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        client.storeUserFromJson(data);
    }

    /**
     * Only a successful USER_DETAILS response is acted on; errors are ignored, and
     * accountRefreshed stays false when handling throws. A later startUpdates call on the
     * logged-in path will therefore request the details again.
     */
    private void refreshAccount() {
        final StudentVipClient client = new StudentVipClient(this, new ApiCallback() {

            @Override
            public void onStart(ApiAction action) {

            }

            @Override
            public void onSuccess(ApiAction action, JSONObject result) {
                if (action == ApiAction.USER_DETAILS) {
                    Timber.tag("LOC-PREF").d("Account refresh: " + result.toString());

                    try {
                        handleUserDetails(result);
                        accountRefreshed = true;
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ApiAction action, String error) {

            }
        });

        // The saved account from preferences identifies whose details are fetched; the result
        // comes back asynchronously through the callback above.
        client.getUserDetails(client.loadAccountFromPrefs());
    }

    /**
     * Places are never fetched on the sign-up path in startUpdates, so waiting for them there
     * would block routing forever.
     */
    public boolean isAllDataReady() {
        if (requiresLogin()) {
            return categoriesDone && campusDone;
        } else {
            return placesDone && categoriesDone && campusDone;
        }
    }

    /**
     * Bails out to onConnectionFailed before touching any task when getNetworkType reports 0. Each
     * fetch is guarded three ways: not done, not already requested, and the task object still
     * PENDING. Repeated calls from the retry dialog or lifecycle therefore do not start
     * duplicates.
     */
    public void startUpdates() {
        if (!isNetworkAvailable()) {
            //No connection available
            onConnectionFailed();
            return;
        }

        Timber.tag("LOC-INIT").d("Updates instantiated!");

        //Check if we need to login
        if (!requiresLogin()) {
            Timber.tag("LOC-INIT").d("Updates instantiated! - Has user token");

            //Get list of campuses
            if (!campusDone && !campusRequested) {
                // AsyncTask status is checked because a task instance that is running or finished
                // cannot be launched again.
                if (campusSync.getStatus() == AsyncTask.Status.PENDING) {
                    Timber.tag("LOC-INIT").d("Updating campuses");
                    campusStartTime = System.currentTimeMillis();

                    campusSync.setUseLastUpdate(true);
                    campusSync.fetchCampuses();
                    campusRequested = true;
                }
            }

            //Get list of categories
            if (!categoriesDone && !categoriesRequested) {
                if (categorySync.getStatus() == AsyncTask.Status.PENDING) {
                    Timber.tag("LOC-INIT").d("Updating categories");
                    categoryStartTime = System.currentTimeMillis();

                    categorySync.setUseLastUpdate(true);
                    categorySync.fetchCategories();
                    categoriesRequested = true;
                }
            }

            //Get places for selected campus
            if (!placesDone && !placesRequested) {
                if (placesSync.getStatus() == AsyncTask.Status.PENDING) {
                    Timber.tag("LOC-INIT").d("Updating places");
                    placesStartTime = System.currentTimeMillis();

                    // The campus id is re-read at launch time, overriding the one given to the
                    // constructor, so a value saved after onCreate is used; -1 means none is
                    // stored.
                    placesSync.setCampusId(preferences.getInt(getString(R.string.USER_CAMPUS), -1));
                    placesSync.setUseLastUpdate(true);
                    placesSync.fetchPlaces();
                    placesRequested = true;
                }
            }

            // The account refresh runs alongside the syncs and does not gate isAllDataReady.
            if (!accountRefreshed) {
                refreshAccount();
            }
        } else {
            // On the sign-up path only campuses and categories are fetched, and setUseLastUpdate
            // is not called on either task.
            Timber.tag("LOC-INIT").d("Updates instantiated! - No user token");
            //User has no ID, fetch campuses
            if (!campusDone && !campusRequested) {
                if (campusSync.getStatus() == AsyncTask.Status.PENDING) {
                    campusStartTime = System.currentTimeMillis();
                    campusSync.fetchCampuses();
                    campusRequested = true;
                }
            }

            //User has no ID, fetch categories
            if (!categoriesDone && !categoriesRequested) {
                // Unlike the campus branch, this branch leaves categoriesRequested false, so only
                // the PENDING status check prevents a second launch.
                if (categorySync.getStatus() == AsyncTask.Status.PENDING) {
                    Timber.tag("LOC-INIT").d("Updating categories");
                    categoryStartTime = System.currentTimeMillis();
                    categorySync.fetchCategories();
                }
            }
        }
    }

    /**
     * Also reached from onConnectionFailed when offline, possibly before all data is loaded. In
     * that case the readiness check below fails and the user stays on the welcome layout until
     * onStart runs again with the data ready.
     */
    public void showWelcome() {
        loadingLayout.setVisibility(View.INVISIBLE);
        welcomeLayout.setVisibility(View.VISIBLE);
        welcomeText.setText("Welcome!");

        long finishTime = System.currentTimeMillis();
        long delta = finishTime - startTime;
        Timber.tag("LOC-DONE").d("Total Time Taken: " + delta);
        Timber.tag("LOC-INIT").d("User Finished");

        if (isAllDataReady() && !requiresLogin()) {
            checkPermissions();
        }
    }

    /**
     * With sign-up required nothing can proceed offline, so a blocking retry dialog is shown.
     * Otherwise the user continues with cached data. offlineToastShown makes the toast and
     * showWelcome fire once: if all three tasks fail, only the first error shows the toast and the
     * other two do nothing.
     */
    public void onConnectionFailed() {
        if (requiresLogin()) {
            showNetworkErrorDialog();
        } else {
            if (!offlineToastShown) {
                offlineToastShown = true;
                Toast.makeText(this, "Couldn't connect to server. You are currently offline.", Toast.LENGTH_LONG).show();
                showWelcome();
            }
        }
    }

    /**
     * Defaults to true when the preference has never been written, so a first launch takes the
     * sign-up path.
     */
    public boolean requiresLogin() {
        boolean signUpRequired = preferences.getBoolean(getString(R.string.PREFS_SIGN_UP_REQUIRED), true);
        Timber.tag("LOC-INIT").d("Requires Login: " + signUpRequired);

        return signUpRequired;
    }

    /**
     * Opens when no dialog is flagged as showing, or when the activity is stopped. Retry, cancel
     * and back-cancel all behave the same: dismiss, wait 2000 ms, clear dialogShowing and call
     * startUpdates. Failures during that delay therefore cannot stack a second dialog.
     */
    public void showNetworkErrorDialog() {
        if (!dialogShowing || !started) {
            dialogShowing = true;

            AlertDialog.Builder builder = new AlertDialog.Builder(Initialize.this);
            builder.setTitle("Network Error!");
            builder.setMessage("Error reaching server - please check your network connection!");
            builder.setPositiveButton("RETRY", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Posting through handler lets onDestroy drop this retry with
                    // removeCallbacksAndMessages, so it cannot run after the activity is gone.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialogShowing = false;
                            startUpdates();
                        }
                    }, 2000);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialogShowing = false;
                            startUpdates();
                        }
                    }, 2000);
                    dialog.dismiss();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialogShowing = false;
                            startUpdates();
                        }
                    }, 2000);
                    dialog.dismiss();
                }
            });
            final Dialog dialog = builder.create();

            // Showing a dialog on a finishing activity can throw a window token error, so this
            // check and the catch keep a late network failure from crashing.
            if (!isFinishing()) {
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the welcome layout briefly, then hands off to the Welcome activity and finishes, so
     * back does not return to the splash screen.
     */
    public void openWelcomeActivity() {
        loadingLayout.setVisibility(View.INVISIBLE);
        welcomeLayout.setVisibility(View.VISIBLE);
        welcomeText.setText("Welcome!");

        long finishTime = System.currentTimeMillis();
        long delta = finishTime - startTime;
        Timber.tag("LOC-DONE").d("Total Time Taken: " + delta);
        Timber.tag("LOC-INIT").d("User Welcome");

        Intent intent = new Intent(getApplicationContext(), Welcome.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order matters here: the component injection must precede the task constructors that take
     * apiService, setContentView must precede findViewById, and preferences must be loaded before
     * requiresLogin is called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Hide Title Bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorLOCOrange));
        }

        //Build the injected component
        InitializeComponentImpl.builder().setAppComponent(LocApplication.getApp(this).getComponent()).build().inject(this);

        //Hide top bar, show splash screen
        setContentView(R.layout.initialize_splash_screen);

        //Set activity specific analytics element
        try {
            if (!this.isFinishing()) {
                analytics = ((LocApplication) this.getApplication()).getAnalytics();
                screenName = "Initialize";
            }
        } catch (Exception e) {
        }

        // Realm throws IllegalStateException when Realm.init was never called; only that specific
        // message triggers an init and one retry. Any other failure is rethrown.
        if (realm == null || realm.isClosed()) {
            try {
                realm = Realm.getDefaultInstance();
            } catch (IllegalStateException ex) {
                if (ex.getMessage().contains("Call `Realm.init(Context)` before creating a RealmConfiguration")) {
                    Realm.init(getApplicationContext());
                    realm = Realm.getDefaultInstance();
                } else {
                    throw ex;
                }
            }
        }

        //Load app configuration
        preferences = getSharedPreferences(getString(R.string.PREFS_NAME), MODE_PRIVATE);

        //Set xml elements
        loadingLayout = (LinearLayout) findViewById(R.id.linearInitLoading);
        welcomeLayout = (LinearLayout) findViewById(R.id.linearInitWelcome);
        loadingText = (TextView) findViewById(R.id.textViewInitLoading);
        welcomeText = (TextView) findViewById(R.id.textViewInitWelcome);

        //Set layout visibility
        loadingLayout.setVisibility(View.INVISIBLE);
        welcomeLayout.setVisibility(View.INVISIBLE);

        //Show loading layout if we expect to be syncing
        if (requiresLogin()) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingText.setText("Connecting...");
        }

        //Make sure the attending campus is set - if not set as user campus.
        int attendingCampus = preferences.getInt(getString(R.string.USER_ATTENDING_CAMPUS), -1);
        int userCampus = preferences.getInt(getString(R.string.USER_CAMPUS), -1);
        if (attendingCampus == -1) {
            Timber.tag("LOC-ATTENDING-CAMPUS").d("INIT: No attending campus found!");
            preferences.edit().putInt(getString(R.string.USER_ATTENDING_CAMPUS), userCampus).apply();
        }

        // The same fallback to USER_CAMPUS is applied to the uzoo selected campus preference.
        int uZooSelectedCampus = preferences.getInt(getString(R.string.uzoo_selected_campus), -1);
        if (uZooSelectedCampus == -1) {
            preferences.edit().putInt(getString(R.string.uzoo_selected_campus), userCampus).apply();
        }

        // Overwritten with the same string on every launch.
        preferences.edit().putString(getString(R.string.PREFS_VERSION_CODE), "0.0.1").apply();

        //Start timer
        startTime = System.currentTimeMillis();

        //Init syncs
        Timber.tag("LOC").d("About to get Campuses");

        // Each listener below only toggles flags and UI on this activity; all routing decisions
        // stay in the on*Loaded methods and onConnectionFailed.
        campusStartTime = System.currentTimeMillis();
        campusSync = new UpdateCampusesTask(this, apiService, false, preferences, new TaskListener() {
            @Override
            public void onSuccess(String success) {
                onCampusesLoaded();
            }

            @Override
            public void onProgress(int current, int max) {
                // A max of 0 means there is nothing to download, so the loading layout is revealed
                // only when real work is reported, and only once.
                if (max > 0) {
                    if (loadingLayout.getVisibility() != View.VISIBLE) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingText.setText("Fetching updates");
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                //Refresh listener
                campusRequested = false;
                Initialize.this.onConnectionFailed();
            }
        });

        Timber.tag("LOC").d("About to get Places");
        Timber.tag("LOC-PLACES").d("Place Date: " + getString(R.string.PREFS_PLACES_LAST_UPDATE));

        placesStartTime = System.currentTimeMillis();
        // Built with the stored USER_CAMPUS id, which startUpdates sets again right before
        // fetching.
        placesSync = new UpdatePlacesTask(this, preferences.getInt(getString(R.string.USER_CAMPUS), -1), false, apiService, preferences, new TaskListener() {
            @Override
            public void onSuccess(String success) {
                onPlacesLoaded();
            }

            @Override
            public void onProgress(int current, int max) {
                if (max > 0) {
                    if (loadingLayout.getVisibility() != View.VISIBLE) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingText.setText("Fetching updates");
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                //Refresh listener
                placesRequested = false;
                Initialize.this.onConnectionFailed();

                Timber.e(error);
            }
        });

        Timber.tag("LOC").d("About to get Categories");
        categoryStartTime = System.currentTimeMillis();
        categorySync = new UpdateCategoriesTask(this, apiService, false, preferences, new TaskListener() {
            @Override
            public void onSuccess(String success) {
                onCategoriesLoaded();
            }

            @Override
            public void onProgress(int current, int max) {
                if (max > 0) {
                    if (loadingLayout.getVisibility() != View.VISIBLE) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingText.setText("Fetching updates");
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                //Refresh listener
                categoriesRequested = false;
                Initialize.this.onConnectionFailed();
            }
        });

        //Send launch event to Firebase Analytics
        Timber.tag("LOC-STATS").d("Sending event");
        Bundle bundle = new Bundle();
        bundle.putString("app_opened", "true");
        // analytics is dereferenced without a null check here, whereas onResume checks it.
        analytics.logEvent("Action", bundle);

        // Created before startUpdates because a failure there can open the dialog, whose buttons
        // post to this handler.
        handler = new Handler();

        startUpdates();
    }

    /**
     * Closes the Realm instance opened in onCreate and discards any pending delayed startUpdates
     * posted by the network dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Close the realm instance
        realm.close();

        //Clean up
        started = false;

        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Only logs the new extras; because setIntent is not called, getIntent in openCampusHome still
     * returns the original launch intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Timber.tag("LOC-PUSH").d("Bundle not null");
            for (Object key: bundle.keySet()) {
                Timber.tag("LOC-PUSH").d("Key: " + key.toString() + " Value: " + bundle.getString(key.toString()));
            }
        } else {
            Timber.tag("LOC-PUSH").d("Bundle was null!");
        }
    }

    /**
     * Request code 0 is the location result and 1 the phone state result. The rationale flag is
     * read first: after a denial, false means the system will not ask again, so a settings dialog
     * is shown instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        switch (requestCode) {
            //Location permission result
            case 0:
                boolean shouldShowLocationRationale = false;
                if (permissions.length > 0) {
                    shouldShowLocationRationale = ActivityCompat
                            .shouldShowRequestPermissionRationale(this, permissions[0]);
                }
    
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Timber.d("LOC-INTRO", "Permission Callback - enabled");
                    // Location granted with phone state already held opens CampusHome. Granted
                    // without phone state falls through to the phone state request below.
                    if (PermissionUtils.hasPhoneStatePermission(this)) {
                        if (welcomeText != null) {
                            welcomeText.setText("Welcome!");
                        }
            
                        openCampusHome();
                        return;
                    }
                } else {
                    Timber.d("LOC-INTRO", "Permission Callback - disabled");
        
                    if (!shouldShowLocationRationale) {
                        Timber.d("LOC-INTRO", "Location permission denied permanently");
                        // User has also checked the "never ask again" checkbox or system do not allow requesting permission
                        PermissionUtils.showLocationDeniedDialog(this);
                    }
        
                    // When location is denied but phone state is held, there is nothing left to
                    // request, so only the explanation is shown.
                    if (PermissionUtils.hasPhoneStatePermission(this)) {
                        if (welcomeText != null) {
                            welcomeText.setText("Location Permissions are required for Lost on Campus' mapping functionality to work correctly. Please enable them from the app settings.");
                        }
            
                        return;
                    }
                }
                // Reached after a location grant without phone state, or a location denial without
                // phone state; in both cases the phone state prompt follows.
                PermissionUtils.requestPhoneStatePermission(this);
                break;
            //Phone state permission result
            case 1:
                boolean shouldShowPhoneRationale = false;
                if (permissions.length > 0) {
                    shouldShowPhoneRationale = ActivityCompat
                            .shouldShowRequestPermissionRationale(this, permissions[0]);
                }
    
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Phone state granted still requires location before CampusHome opens;
                    // otherwise the location explanation is left on screen.
                    if (PermissionUtils.hasLocationPermission(this)) {
                        if (welcomeText != null) {
                            welcomeText.setText("Welcome!");
                        }
            
                        openCampusHome();
                    } else {
                        if (welcomeText != null) {
                            welcomeText.setText("Location Permissions are required for Lost on Campus' mapping functionality to work correctly. Please enable them from the app settings.");
                        }
                    }
                } else {
                    Timber.d("LOC-INTRO", "Permission Callback - disabled");
        
                    if (!shouldShowPhoneRationale) {
                        // User has also checked the "never ask again" checkbox or system do not allow requesting permission
                        PermissionUtils.showPhoneStateDeniedDialog(this);
                    }
                    if (welcomeText != null) {
                        welcomeText.setText("Read Phone State Permissions are required for Lost on Campus' mapping functionality to work correctly. Please enable them from the app settings.");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Logs a screen_view event on every resume, skipped when analytics could not be obtained in
     * onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Timber.tag("LOC-INIT").d("Activity Resumed!");

        //Set activity specific analytics element
        try {
            if (analytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
                analytics.logEvent("screen_view", bundle);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Re-runs the permission check when the user returns, for example from app settings, provided
     * all data is loaded and no login is required.
     */
    @Override
    public void onStart() {
        super.onStart();

        started = true;

        if (isAllDataReady() && !requiresLogin()) {
            checkPermissions();
        }
    }

    /**
     * Clearing started lets showNetworkErrorDialog open a fresh dialog after the activity comes
     * back, even if dialogShowing is still set.
     */
    @Override
    public void onStop() {
        super.onStop();

        started = false;
    }
}
