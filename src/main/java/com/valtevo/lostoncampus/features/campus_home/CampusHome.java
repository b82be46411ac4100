/*
 * Runs the campus map screen. It combines a map fragment, a stack of panes in the main layout
 * (category list, place list, place information, search and level contents) and a bottom bar that
 * switches between the map pane and the student VIP and UZoo tabs, which stay attached and are
 * only shown or hidden. Child fragments call back through the listener interfaces this activity
 * implements, and it answers by swapping fragments and telling MapControl what to draw. Shared
 * preferences hold the user's campus id and the UZoo campus id, and the UI-thread Realm turns ids
 * into POI, Category and Campus records. Changing campus deletes the stored places, fetches the
 * new campus's places and then restarts the activity.
 */
package com.valtevo.lostoncampus.features.campus_home;

import timber.log.Timber;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.valtevo.lostoncampus.AppMenuItem;
import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.CustomBottomBar;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.Database.Models.Category;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.poiLevel;
import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;
import com.valtevo.lostoncampus.MapControl;
import com.valtevo.lostoncampus.MorePreferenceFragment;
import com.valtevo.lostoncampus.OrderBar;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.UZoo.ActionListener;
import com.valtevo.lostoncampus.CampusListFragment;
import com.valtevo.lostoncampus.CategoryListFragment;
import com.valtevo.lostoncampus.PlaceInformationFragment;
import com.valtevo.lostoncampus.PlaceListFragment;
import com.valtevo.lostoncampus.SearchPlacesFragment;
import com.valtevo.lostoncampus.SelectionListener;
import com.valtevo.lostoncampus.StudentVipFragment;
import com.valtevo.lostoncampus.FeedbackFragment;
import com.valtevo.lostoncampus.AccountPreferencesFragment;
import com.valtevo.lostoncampus.LevelContentsFragment;
import com.valtevo.lostoncampus.features.campus_home.di.component.CampusHomeInjectorImpl;
import com.valtevo.lostoncampus.features.follow_subjects.FollowSubjectsFragment;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.UZooSubjectChatFragment;
import com.valtevo.lostoncampus.model.ApiAction;
import com.valtevo.lostoncampus.model.ApiCallback;
import com.valtevo.lostoncampus.model.StudentProfile;
import com.valtevo.lostoncampus.model.StudentVipClient;
import com.valtevo.lostoncampus.tasks.votes.DeletePoisTask;
import com.valtevo.lostoncampus.tasks.votes.LegacyUpdatePlacesTask;
import com.valtevo.lostoncampus.tasks.votes.PoiVotesUpdateTask;
import com.valtevo.lostoncampus.tasks.votes.TaskListener;
import com.valtevo.lostoncampus.tasks.votes.UserVotesTask;
import com.valtevo.lostoncampus.uzoo.fragment.UZooFragment;
import com.valtevo.lostoncampus.uzoo.thread.ThreadFragment;
import com.wang.avi.AVLoadingIndicatorView;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.json.JSONObject;

public class CampusHome extends AppCompatActivity implements OrderBar.OnPlaceListListener,  PlaceListFragment.PlaceListListener, CategoryListFragment.CategoryListener, PlaceInformationFragment.PlaceInteractionListener, SearchPlacesFragment.SearchListener,
            CampusListFragment.CampusSelectionListener, MapControl.OnPlaceListListener, LevelContentsFragment.OnLevelContentsInteraction, StudentVipFragment.StudentVipListener,
            FeedbackFragment.FeedbackListener, UZooFragment.PlaceInteractionListener, ThreadFragment.OnUZooThreadListener, FollowSubjectsFragment.FollowSubjectsListener,
            UZooSubjectChatFragment.CommentActionListener

{
    /**
     * Created in onCreate as the first pane. It is removed, not destroyed, when a place list or
     * place information pane replaces it, and back restores it. openPlacesList uses it without a
     * null check.
     */
    private CategoryListFragment categoryListFragment;
    private PlaceListFragment placesListFragment;
    private PlaceInformationFragment placeInfoFragment;
    SearchPlacesFragment searchFragment;
    private CustomBottomBar bottomBar;
    private StudentVipFragment vipFragment;
    LevelContentsFragment levelFragment;
    private UZooFragment uzooFragment;
    private UZooSubjectChatFragment uzooChatFragment;

    private MorePreferenceFragment settingsFragment;
    AccountPreferencesFragment userDetailsFragment;

    LostApi voteRepository;

    MapControl mapControl;
    private SharedPreferences sharedPrefs;
    TextView titleView;
    /**
     * -1 means no category is chosen. onCategorySelected sets it before the place list opens, and
     * onCategoryListReady resets it. onPlaceListCreated and onExpandedChanged read it to redraw
     * that category's markers after the map was cleared.
     */
    long selectedCategoryId = -1;
    private FirebaseAnalytics analytics;
    private String screenName;
    /**
     * Read only by onLocationUpdated. changeCampus explains when it is set and cleared.
     */
    private boolean campusUpdating = false;
    /**
     * Becomes true only in the PoiVotesUpdateTask success callback. An error leaves it false, and
     * callers read it through hasVotesUpdated.
     */
    private boolean votesUpdated = false;
    /**
     * Becomes true only when UserVotesTask reports success. Errors are ignored and leave it false.
     */
    private boolean userVotesUpdated = false;

    /**
     * Taken from the default Realm in onCreate and handed to DeletePoisTask during a campus
     * change.
     */
    RealmConfiguration realmConfig;
    Realm realm;

    private boolean isNetworkConnected() {
        // Any result other than 0 counts as connected, so either wifi (2) or cellular (1) passes.
        return getNetworkType(this) != 0;
    }

    // returns 0 when offline, 1 for a cellular connection and 2 for wifi
    private static int getNetworkType(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // On API 23 and later the capabilities of the active network decide. Wifi is checked
        // first, so a network that reports both transports returns 2. A network with neither
        // transport returns 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (connectivityManager == null) return 0;

            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (capabilities == null) return 0;

            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return 2;
            if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return 0;
        }
        else
        {
            // Older APIs map the active NetworkInfo type the same way. TYPE_WIFI gives 2,
            // TYPE_MOBILE falls through to 1, and anything else, or no active network, gives 0.
            if (connectivityManager == null) return 0;

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) return 0;

            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) return 2;
            if (activeNetworkInfo.getType() != ConnectivityManager.TYPE_MOBILE) return 0;
        }

        // Reached only when the cellular transport or the mobile type was found above.
        return 1;
    }

    public boolean hasVotesUpdated() {return votesUpdated;}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect. Both
        // calls exist only from Lollipop on, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(this.getResources().getColor(R.color.colorActionbar));
        }

        // Injection runs before the rest of onCreate, so the members it fills are set before the
        // tasks below are built.
        CampusHomeInjectorImpl.builder().component(LocApplication.getApp(this).getComponent()).build().injectMembers(this);

        setContentView(R.layout.activity_campus_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // If getting the analytics instance throws, analytics stays null. onResume's screen-view
        // logging catches the exception that follows.
        try
        {
            //get the firebase analytics instance
            analytics = ((LocApplication)getApplication()).getAnalytics();
            //make screen name readable in firebase
            screenName = "Campus Home";
        } catch (Exception e){}


        titleView = findViewById(R.id.toolbar_title);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Gotham-Bold.ttf");
        titleView.setTypeface(typeface);
        titleView.setText("Lost On Campus");

        ImageView btn = findViewById(R.id.toolbar_settings_img);

        // Each tap adds a new settings pane over rLayoutHomeMain under the tag and back stack name
        // "moreTab". The field keeps the newest one for refreshSettingsFragment.
        // commitAllowingStateLoss lets the tap commit even after the state was saved.
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentTransaction mapTransaction = getSupportFragmentManager().beginTransaction();
                mapTransaction.add(R.id.rLayoutHomeMain, settingsFragment = new MorePreferenceFragment(), "moreTab");
                mapTransaction.addToBackStack("moreTab");
                mapTransaction.commitAllowingStateLoss();
            }
        });

        sharedPrefs = getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);

        //get the global realm instance tied to UI thread
        realm = Realm.getDefaultInstance();

        realmConfig = realm.getConfiguration();

        // findCampus queries the Realm opened just above, so the Realm must be set before this
        // lookup. -1 is returned when no campus was ever stored.
        int userCampus = sharedPrefs.getInt(getString(R.string.USER_CAMPUS), -1);
        Campus campus = findCampus(userCampus);

        String name = sharedPrefs.getString(getString(R.string.USER_FIRST_NAME), "null");
        String email = sharedPrefs.getString(getString(R.string.USER_EMAIL), "null");

        //update votes for this campus from the web
        votesUpdated = false;
        // votesUpdated is reset first so hasVotesUpdated reports false until this run succeeds.
        // onError does nothing, so a failed fetch leaves it false.
        PoiVotesUpdateTask votesTask = new PoiVotesUpdateTask(userCampus, voteRepository, new TaskListener()
        {
            @Override
            public void onSuccess(String message)
            {
                Timber.tag("LOC-VOTES").d("Vote updated!");
                votesUpdated = true;
            }

            @Override
            public void onProgress(int progress, int max) {}

            @Override
            public void onError(Throwable throwable) {}
        });

        votesTask.subscribeVotes();

        //also grab the user's votes
        userVotesUpdated = false;
        // Runs alongside the campus votes task. Neither task waits for the other, and the success
        // flags are set independently.
        UserVotesTask uVotesTask = new UserVotesTask(this, new TaskListener()
        {
            @Override
            public void onSuccess(String message)
            {
                Timber.tag("LOC-VOTES").d("User votes updated!");
                userVotesUpdated = true;
            }

            @Override
            public void onProgress(int progress, int max) {}

            @Override
            public void onError(Throwable throwable) {}
        });

        uVotesTask.fetchVotes();

        FragmentManager fm = getSupportFragmentManager();
        // The map fragment is looked up by tag rather than created here, so it must already be
        // attached under "tagMapControl" once setContentView returns. It is used below without a
        // null check.
        mapControl = (MapControl)fm.findFragmentByTag("tagMapControl");

        Timber.tag("LOC-CAMPUS").d("Home - Campus: " + sharedPrefs.getInt(getString(R.string.USER_CAMPUS), -1));

        mapControl.showCampus(sharedPrefs.getInt(getString(R.string.USER_CAMPUS), -1));

        // The category list goes into mainLayout under the tag "cList". onExpandedChanged looks
        // for that tag to tell which pane is showing.
        categoryListFragment = new CategoryListFragment();
        LinearLayout ll = findViewById(R.id.mainLayout);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(ll.getId(), categoryListFragment, "cList");
        ft.commit();

        //setup bottom bar
        setupBottomBar();

        EditText edit = findViewById(R.id.editTextSearchHome);
        // The field acts as a button. Its text is a hint such as "Search ABC, North..." built from
        // the institution abbreviation and campus name, and a tap opens the search pane instead of
        // typing.
        edit.setText("Search " + campus.getInstitution().getAbbreviation() + ", " + campus.getName() + "...");
        edit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openSearchPlaces();
            }
        });

        //this is to prevent the bottom bar from showing when the keyboard is displayed
        final View rootView = findViewById(android.R.id.content).getRootView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
         {
             @Override
             public void onGlobalLayout()
             {
                 Rect r = new Rect();
                 rootView.getWindowVisibleDisplayFrame(r);
                 // heightDiff is the root height minus the visible frame height. For example, a
                 // root of 1920 px with a visible frame of 1100 px gives 820, which is over 400,
                 // so the keyboard is taken as open and the bar hidden. The threshold is in raw
                 // pixels, not dp.
                 int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
                 if (heightDiff > 400)
                 {
                     if(bottomBar != null) bottomBar.setVisibility(View.GONE);
                 }
                 else
                 {
                    if(bottomBar != null) bottomBar.setVisibility(View.VISIBLE);
                 }
             }
         }
        );

        // The UZoo feed can follow a different campus from the map. Without a stored choice it
        // falls back to the user's campus.
        int selectedCampus = sharedPrefs.getInt(getString(R.string.uzoo_selected_campus), userCampus);

        StudentVipClient studentVipClient = new StudentVipClient(this, new ApiCallback()
        {
            @Override
            public void onSuccess(ApiAction action, JSONObject json)
            {
                try
                {
                    // Expects a body of the form {"data":{"count":n}}. Any parse failure is
                    // printed and leaves the unread badge unchanged.
                    int count = json.getJSONObject("data").getInt("count");
                    bottomBar.setUnreadUZoo(count);
                    Timber.tag("LOC-BADGE").d("Got success count: " + count);
                }
                catch (Exception ex){ex.printStackTrace();}
            }

            @Override
            public void onError(ApiAction action, String message) {}

            @Override
            public void onStart(ApiAction action)
            {

            }
        });

        //grab the comment count to get unread comments for the selected campus (defaults to default campus if none selected)
        // The stored time holds a space, so it is encoded for the URL's query.
        studentVipClient.getCommentCount(selectedCampus, Uri.encode(sharedPrefs.getString(getString(R.string.PREFS_UZOO_LAST_READ), getString(R.string.DEFAULT_DATE))));

        //check if we got some intent data!
        Bundle extras = getIntent().getExtras();

        // Extras are present when the activity is opened from a push notification. Every key is
        // logged before the payload type is checked.
        if (extras != null)
        {
            for (String key : extras.keySet())
            {
                Timber.tag("LOC-PUSH").d("Key: " + key + " Value: " + extras.getString(key));
            }

            // The Java literal "App\\Comment" is the string App\Comment, which marks a push about
            // a UZoo comment.
            if(extras.getString("pushable_type") != null && extras.getString("pushable_type").equals("App\\Comment"))
            {
                // setupBottomBar has already created uzooFragment and found bottomBar, so these
                // checks pass unless the layout lacks the bar.
                if (uzooFragment != null)
                {
                    if (bottomBar != null)
                    {
                        bottomBar.selectTab(AppMenuItem.MORE); //select uzoo tab

                        // Both ids arrive as strings. A missing or non-numeric value makes
                        // parseInt throw NumberFormatException, and nothing here catches it.
                        int campusId = Integer.parseInt(extras.getString("campus_id")); //get campus id
                        int commentId = Integer.parseInt(extras.getString("comment_id")); //get comment id

                        final FragmentTransaction threadTransaction = getSupportFragmentManager().beginTransaction();
                        threadTransaction.setCustomAnimations(R.anim.enter_y, R.anim.exit_y, R.anim.pop_enter_y, R.anim.pop_exit_y);

                        // Unlike onCommentAction, which passes a loaded Comment and -1, the thread
                        // is opened without a Comment object, using the pushed comment id instead.
                        final ThreadFragment threadFragment = ThreadFragment.newInstance(null, -1, campusId, true, commentId);
                        // The thread is added over rLayoutHomeMain under the tag "uZooThread", so
                        // back while the UZoo tab is visible pops it.
                        threadTransaction.add(R.id.rLayoutHomeMain, threadFragment, "uZooThread");
                        threadTransaction.addToBackStack("uZooThread");
                        threadTransaction.commitAllowingStateLoss();

                        //set the call back for when the comment is closed
                        threadFragment.setCloseListener(new ActionListener()
                        {
                            @Override
                            public void onAction()
                            {
                                //when comment is closed, reset the unread badge
                                if(bottomBar != null)
                                {
                                    bottomBar.setUnreadUZoo(0);
                                    bottomBar.markUzooRead();
                                }

                                uzooFragment.resetCampus(); //reload the list
                            }
                        });

                        try
                        {
                            //this may or may not be setup - don't worry if not
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, Integer.toString(commentId));
                            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                        }
                        catch (Exception ex){ex.printStackTrace();}
                    }
                }
            }
        }
        else
        {
            Timber.tag("LOC-PUSH").d("Bundle was null!");
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The toolbar home arrow goes through onBackPressed, so it follows the same tab- and
        // pane-aware rules as the system back key. miDone is consumed without any action.
        switch (id)
        {
            case R.id.miDone:
            {
                return true;
            }

            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCategoryListReady()
    {
        // Returns to the campus overview. The category is cleared, the search bar is shown, the
        // map is redrawn for the stored campus with location, tracking and GPS off and markers
        // visible, the up arrow is hidden and the default title restored.
        selectedCategoryId = -1;

        View searchLayout = findViewById(R.id.rLayoutSearch);
        searchLayout.setVisibility(View.VISIBLE);

        if(mapControl != null)
        {
            mapControl.clearMap();
            mapControl.onLocationToggled(false);
            mapControl.showCampus(sharedPrefs.getInt(getString(R.string.USER_CAMPUS), -1));
            mapControl.setTrackingMode(false); //tracking mode off
            mapControl.setGpsEnabled(false);
            mapControl.setMarkersHidden(false);
        }

        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        if(titleView != null) titleView.setText("Lost On Campus");
    }

    @Override
    public void onCategorySelected(long id)
    {
        Timber.tag("LOC-CATLIST").d("Category Clicked C");
        // The id is stored before the list opens so onPlaceListCreated, which runs when the new
        // list is created, can redraw the same category.
        selectedCategoryId = id;
        openPlacesList(id);
        mapControl.setMarkersHidden(false);
        mapControl.showCategory(id);
    }

    public Location getMapLocation()
    {
        if(mapControl != null) return mapControl.getLastKnownLocation();

        return null; //can return null - be sure to check where this method is being used to ensure null is handled properly!

    }

    @Override
    public void onPlaceSelected(long id)
    {
        // When the place was picked from search, the "searchPlaces" entry is popped inclusively
        // and the fragment removed first. Back from the place information then does not return to
        // search. popBackStack is asynchronous and runs after this transaction is queued.
        if(searchFragment != null)
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            getSupportFragmentManager().popBackStack("searchPlaces", getSupportFragmentManager().POP_BACK_STACK_INCLUSIVE);
            transaction.remove(searchFragment);
            Timber.tag("LOC-SEARCHCLICK").d("Fragment Removed");
            transaction.commitAllowingStateLoss();
        }

        openPlaceInformation(id);
    }

    public POI findPoi(long id)
    {
        // Returns null when no POI has this id. onPlaceLoaded passes the result to the map
        // unchecked.
        POI poi = realm.where(POI.class).equalTo("id", id).findFirst();

        return poi;
    }

    @Override
    public void onPlaceLoaded(final long id)
    {
        // The scroll is posted, so it runs after the newly added information pane is laid out.
        scrollToTop();

        try
        {
            Timber.tag("LOC-MAP").d("Place Info Loaded");
            // Order matters: the map is cleared before the single POI is drawn, and the selected
            // POI and user marker are set before drawRouteTo plots a route to it. Any exception is
            // swallowed, which can leave the map partly drawn.
            mapControl.clearMap();
            mapControl.showPoi(id);
            mapControl.onLocationToggled(true);
            mapControl.setSelectedPoi(findPoi(id));
            mapControl.setGpsEnabled(true);
            mapControl.loadUserMarker();
            mapControl.drawRouteTo(findPoi(id));
            Timber.tag("LOC-MAP").d("Place Info Loaded End");
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public void onPlaceListCreated()
    {
        // Runs when the place list is created, either when it first opens or when back returns to
        // it from place information. It restores the search bar and redraws the markers of
        // selectedCategoryId with tracking and GPS off.
        View searchLayout = findViewById(R.id.rLayoutSearch);
        if(searchLayout != null) searchLayout.setVisibility(View.VISIBLE);

        if(mapControl != null)
        {
            mapControl.onLocationToggled(false);
            mapControl.clearMap();
            mapControl.showCategory(selectedCategoryId);
            mapControl.setGpsEnabled(false);
            mapControl.setMarkersHidden(false);
            mapControl.setTrackingMode(false);
        }

        Timber.tag("LOC-PERM").d("Category ID: " + selectedCategoryId);

        // For the special id -7043 findCategory builds the category in memory, so the title still
        // resolves even though no such Realm row is looked up.
        Category category = findCategory(selectedCategoryId);

        if(category != null)
        {
            if(titleView != null) titleView.setText(category.getName());
        }
    }


    @Override
    public void onPlaceDismissed()
    {

    }

    @Override
    public void onExpandedChanged(boolean expanded)
    {
        // Which pane is present decides the map behaviour. Place information is checked first,
        // then the category list "cList", then the places list "placesList". If none of them is
        // found, nothing changes.
        FragmentManager fm = getSupportFragmentManager();

        PlaceInformationFragment placeInfo = (PlaceInformationFragment)fm.findFragmentByTag("placeInformation");
        int campusId = sharedPrefs.getInt(getString(R.string.USER_CAMPUS), -1);

        Timber.tag("LOC-MAPTRACK").d("On Map Size Changed!");

        if(placeInfo != null)
        {
            scrollToTop();
            if(mapControl != null) mapControl.setGpsEnabled(true);

            // Collapsed: place markers come back and the map recentres on the campus with the user
            // marker. Expanded: compass reset, tracking on and place markers hidden, so only the
            // user's position and route remain.
            if (expanded == false)
            {
                mapControl.setMarkersHidden(false);
                mapControl.showCampus(campusId);
                mapControl.loadUserMarker();
                mapControl.resetCompass(true); //reset compass bearing!
            }
            else
            {
                mapControl.resetCompass(true);
                mapControl.setTrackingMode(true); //switch on tracking mode
                Timber.tag("LOC-MAPTRACK").d("Calling tracking mode");
                mapControl.setMarkersHidden(true); //remove place markers
            }
        }
        else
        {
            //this may be the list pane?
            if (fm.findFragmentByTag("cList") != null && ((CategoryListFragment) fm.findFragmentByTag("cList")).isAdded())
            {
                mapControl.setGpsEnabled(false);
                mapControl.setMarkersHidden(false);
                Timber.tag("LOC-MAPTRACK").d("Category List: " + expanded);

                if(expanded == false)
                {
                    mapControl.showCampus(campusId);
                }
                else
                {
                    mapControl.showCampus(campusId);
                }

            }
            else
            {
                if (fm.findFragmentByTag("placesList") != null && ((PlaceListFragment) fm.findFragmentByTag("placesList")).isAdded())
                {
                    mapControl.setGpsEnabled(false);
                    mapControl.setMarkersHidden(false);
                    Timber.tag("LOC-MAPTRACK").d("Places List: " + expanded);

                    // With no selected category (-1) the places-list branch leaves the map as it
                    // is in both states. Otherwise it clears the map and redraws the category.
                    // When expanded it also recentres on the campus.
                    if (expanded == false)
                    {
                        if(selectedCategoryId != -1)
                        {
                            mapControl.clearMap();
                            mapControl.showCategory(selectedCategoryId);
                        }
                    }
                    else
                    {
                        if(selectedCategoryId != -1)
                        {
                            mapControl.clearMap();
                            mapControl.showCategory(selectedCategoryId);
                            mapControl.showCampus(campusId);
                        }
                    }
                }
            }
        }
    }


    public void setupBottomBar()
    {
        // The VIP and UZoo fragments are added to relativeContent once and hidden straight away.
        // Tab changes then only toggle visibility, which keeps each tab's state, such as the VIP
        // web view history.
        bottomBar = findViewById(R.id.viewCustomBottomBar);
        FragmentManager fm = getSupportFragmentManager();

        if(vipFragment == null)
        {
            vipFragment = StudentVipFragment.newInstance("", "");
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.relativeContent, vipFragment, "studentVip");
            transaction.hide(vipFragment);
            transaction.commit();
        }

        if(uzooFragment == null)
        {
            // The UZoo campus comes from the stored UZoo choice, then the user's campus, then a
            // fixed default id when neither is stored.
            int campusId = sharedPrefs.getInt(getString(R.string.uzoo_selected_campus), -1);

            if(campusId == -1) campusId = sharedPrefs.getInt(getString(R.string.USER_CAMPUS), 175);

            uzooFragment = UZooFragment.newInstance(campusId, -1);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.relativeContent, uzooFragment, "uzoo");
            transaction.hide(uzooFragment);
            transaction.commit();
        }

        // LOST_ON_CAMPUS hides every overlay tab to reveal the map pane. STUDENT_VIP shows VIP and
        // hides the UZoo fragments. MORE shows UZoo and hides VIP. Deselection has no effect in
        // any case.
        bottomBar.setTabListener(new SelectionListener()
        {
            @Override
            public void onItemSelected(AppMenuItem item)
            {
                switch (item)
                {
                    case LOST_ON_CAMPUS:
                    {
                        hideFragment(vipFragment);
                        hideFragment(uzooFragment);
                        hideFragment(uzooChatFragment);
                        break;
                    }
                    case STUDENT_VIP:
                    {
                        openVipList();
                        hideFragment(uzooFragment);
                        if(uzooChatFragment != null)
                        {
                            hideFragment(uzooChatFragment);
                        }
                        break;
                    }
                    case MORE:
                    {
                        openUZooThread();
                        hideFragment(vipFragment);
                    }
                }
            }

            @Override
            public void onItemDeselected(AppMenuItem item)
            {
                switch(item)
                {
                    case LOST_ON_CAMPUS:
                    {

                        break;
                    }
                    case STUDENT_VIP:
                    {

                        break;
                    }
                    case MORE:
                    {

                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onLocationUpdated()
    {
        Timber.tag("LOC-DIST").d("Location changed: Home");

        FragmentManager fm = getSupportFragmentManager();

        PlaceInformationFragment placeInfo = (PlaceInformationFragment)fm.findFragmentByTag("placeInformation");

        // Distance and marker updates happen only while place information is shown and no campus
        // change is running. The user marker is moved to MapControl's last known location when
        // both the location and the marker exist.
        if(placeInfo != null && campusUpdating == false)
        {
            placeInfo.updateDistance();

            mapControl.getSelectedPoi();

            if(getMapLocation() != null && placeInfo.getUserMarker() != null)
            {
                placeInfo.getUserMarker().setPosition(new LatLng(getMapLocation().getLatitude(), getMapLocation().getLongitude()));
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }



    public Category findCategory(long id)
    {
        Category category = null;

        // Ids other than -7043 are looked up in Realm and give null when absent. -7043 yields an
        // unsaved category ordered by "Votes" and named "Loves", or "<first name>'s Loves" when a
        // first name is stored. The stored default "null" string means no name.
        if(id != -7043)
        {
            category = realm.where(Category.class).equalTo("id", id).findFirst();
        }
        else
        {
            //we are dealing with a special user loves category!
            category = new Category();
            String userFirstName = sharedPrefs.getString(getString(R.string.USER_FIRST_NAME), "null");

            if(userFirstName.equals("null"))
            {
                category.setName("Loves");
            }
            else
            {
                category.setName(userFirstName + "'s Loves");
            }

            category.setDefaultOrder("Votes");
            category.setId(-7043);
        }

        return category;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A screen view is logged on every resume, not only on first creation. If analytics is
        // null the exception is swallowed.
        try
        {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        } catch (Exception e){}
    }


    public void hideFragment(Fragment fragment)
    {
        // Null and not-yet-added fragments are skipped, so tab handling can pass the lazily
        // created chat fragment or one that was never attached.
        if(fragment == null) return;

        if(fragment.isAdded())
        {
            FragmentTransaction mapTransaction = getSupportFragmentManager().beginTransaction();
            mapTransaction.hide(fragment);
            mapTransaction.commitAllowingStateLoss();
        }
    }


    @Override
    public void onPlaceListItemSelected(long id)
    {
        openPlaceInformation(id);
    }

    @Override
    public void onLevelSelected(poiLevel level)
    {
        // The level pane opens only if at least one stored POI has this level id. Otherwise a
        // dialog says nothing is mapped there. The id is cast to int for both the query and
        // newInstance.
        if(realm.where(POI.class).equalTo("levelId", (int)level.getId()).findAll().size() > 0)
        {
            levelFragment = LevelContentsFragment.newInstance((int)level.getId(), "");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.rLayoutHomeMain, levelFragment, "levelContents");
            transaction.addToBackStack("levelContents");

            transaction.commit();
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Whoops!");
            builder.setMessage("It looks like there isn't anything mapped here yet!");
            builder.setPositiveButton("OK",  new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int id)
                {
                    dialog.dismiss();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onPoiSelected(long id)
    {
        Timber.tag("LOC-LEVEL").d("ID: " + id);
        // Picking a POI from the level pane pops the "levelContents" entry and removes the pane
        // before opening place information. Clearing the field stops a later selection from
        // removing it again.
        if(levelFragment != null)
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            getSupportFragmentManager().popBackStack("levelContents", getSupportFragmentManager().POP_BACK_STACK_INCLUSIVE);
            transaction.remove(levelFragment);
            transaction.commit();

            levelFragment = null;
        }

        openPlaceInformation(id);
    }

    /**
     * The dialog shown when the server can't be reached while data is fetched.
     */
    public void showNetworkError()
    {
        new AlertDialog.Builder(this).setTitle("Network Error!")
                .setMessage("Error reaching server - please check your network connection!")
                .setPositiveButton("OK", null).show();
    }

    public void openFeedback(int userCampusId)
    {
        // Like the campus list below, the pane is added over rLayoutHomeMain with a named back
        // stack entry. onBackPressed looks for the tags "feedbackScreen" and "campusList" when the
        // UZoo tab is visible.
        FeedbackFragment feedbackFragment = FeedbackFragment.newInstance(userCampusId, "");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.rLayoutHomeMain,feedbackFragment, "feedbackScreen");
        transaction.addToBackStack("feedbackScreen");

        transaction.commit();
    }

    public void openCampusList(String title)
    {
        Timber.tag("LOC-CAMPUS").d("Hmm clicked?");

        CampusListFragment campusListFragment = CampusListFragment.newInstance(title, "");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.rLayoutHomeMain,campusListFragment, "campusList");
        transaction.addToBackStack("campusList");

        transaction.commit();
    }


    public void setTitle(String title)
    {
        if(titleView != null) titleView.setText(title);
    }

    /**
     * Shows or hides the place information pane once it has been laid out.
     */
    public void setPlaceInfoVisible(boolean visible)
    {
        Fragment placeInfo = getSupportFragmentManager().findFragmentByTag("placeInformation");
        // The view is hidden with INVISIBLE, not GONE, so the pane keeps its layout space. Nothing
        // happens before the fragment has created its view.
        if(placeInfo != null && placeInfo.getView() != null) placeInfo.getView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void openPlaceInformation(long id)
    {
        POI poi = findPoi(id);

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (placeInfoFragment != null && !placeInfoFragment.isAdded())
        {
            transaction.remove(placeInfoFragment);
        }

        // The else-if chain removes one pane by priority: an added place information pane first,
        // otherwise the places list, otherwise the category list. The new information pane then
        // takes that place in mainLayout.
        if (placeInfoFragment != null && placeInfoFragment.isAdded())
        {
            transaction.remove(placeInfoFragment);
        }
        else if (placesListFragment != null)
        {
            transaction.remove(placesListFragment);
        }
        else if (categoryListFragment != null)
        {
            transaction.remove(categoryListFragment);
        }


        placeInfoFragment = PlaceInformationFragment.newInstance(id, 0.0);
        transaction.add(R.id.mainLayout, placeInfoFragment, "placeInformation");
        // With a null back stack name, back undoes both the removal and the add, bringing back
        // whichever pane was replaced.
        transaction.addToBackStack(null);

        transaction.commit();

        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // An expanded map is collapsed so the new information pane is visible. The search bar
        // stays hidden until a list pane is shown again.
        if(mapControl.getMapExpanded())
        {
            mapControl.setMapExpanded(false);
        }

        View searchLayout = findViewById(R.id.rLayoutSearch);
        searchLayout.setVisibility(View.GONE);
    }


    public void openFollowSubjects()
    {
        FollowSubjectsFragment fragment = new FollowSubjectsFragment();

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.rLayoutHomeMain, fragment, "followSubjects");

        transaction.addToBackStack("followSubjects");

        transaction.commitAllowingStateLoss();
    }

    public void openPlacesList(long categoryId)
    {
        placesListFragment = PlaceListFragment.newInstance(categoryId);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The category list is swapped for the place list in mainLayout within one transaction.
        // Back reverses both steps and shows the categories again. categoryListFragment must be
        // non-null here.
        transaction.remove(categoryListFragment);
        transaction.add(R.id.mainLayout, placesListFragment, "placesList");
        transaction.addToBackStack(null);

        transaction.commit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }


    @Override
    public void onSearchCancelled()
    {
        // Does the same removal as onPlaceSelected, but uses commit, which throws if the activity
        // state was already saved, where onPlaceSelected uses commitAllowingStateLoss.
        if(searchFragment != null)
        {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            fm.popBackStack("searchPlaces", getSupportFragmentManager().POP_BACK_STACK_INCLUSIVE);
            transaction.remove(searchFragment);
            Timber.tag("LOC-SEARCHCLICK").d("Fragment Removed");

            transaction.commit();
        }
    }


    public void openSearchPlaces()
    {
        int campusId = sharedPrefs.getInt(getString(R.string.USER_CAMPUS), -1);
        // Search is scoped to the user's stored campus. Each call builds a new fragment and
        // replaces the field.
        searchFragment = SearchPlacesFragment.newInstance(campusId, "");
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Later removal goes through the searchFragment field and the back stack name
        // "searchPlaces", not through this tag.
        transaction.add(R.id.rLayoutHomeMain, searchFragment, "seachPlaces");
        transaction.addToBackStack("searchPlaces");

        transaction.commitAllowingStateLoss();
    }


    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    /**
     * PermissionUtils asks through the activity, so the UZoo tab's notification result is handed on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (uzooFragment != null) {
            uzooFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back is resolved in priority order: the visible VIP tab, then the account details pane,
        // then the visible UZoo tab, and finally the map pane. Only the last branch ever collapses
        // the map.
        if(vipFragment != null  && vipFragment.isAdded() && !vipFragment.isHidden())
        {
            WebView webView = vipFragment.getWebView();
            // Inside the VIP tab, back first walks the web view history. Only when there is no
            // earlier page does it leave the tab by selecting the map tab.
            if(webView != null && webView.canGoBack())
            {
                webView.goBack();
            }
            else
            {
                if(bottomBar != null)
                {
                    bottomBar.selectTab(AppMenuItem.LOST_ON_CAMPUS);
                }
                else
                {
                    super.onBackPressed();
                }
            }
        }
        else if(userDetailsFragment != null  && userDetailsFragment.isAdded())
        {
            // Unsaved account changes block the pop. confirmDiscardChanges is called instead, and
            // the pane stays until that path resolves it.
            if(userDetailsFragment.isSaved())
            {
                super.onBackPressed();
            }
            else
            {
                userDetailsFragment.confirmDiscardChanges();
            }
        }
        else if(uzooFragment != null && uzooFragment.isAdded() && !uzooFragment.isHidden())
        {
            FragmentManager fm = getSupportFragmentManager();

            Fragment feedbackFragment = fm.findFragmentByTag("feedbackScreen");
            Fragment campusFragment = fm.findFragmentByTag("campusList");
            Fragment uzooReplyFragment = fm.findFragmentByTag("uZooThread");
            Fragment settingsFragment = fm.findFragmentByTag("moreTab");
            Fragment followFragment = fm.findFragmentByTag("followSubjects");
            Fragment chatFragment = fm.findFragmentByTag("uZooSubjects");

            // Any overlay opened on top of the UZoo tab is popped by the default back handling.
            // With none open, back switches to the map tab instead of leaving the activity.
            if(feedbackFragment != null && feedbackFragment.isAdded())
            {
                super.onBackPressed();
            }
            else if(campusFragment != null && campusFragment.isAdded())
            {
                super.onBackPressed();
            }
            else if(uzooReplyFragment != null && uzooReplyFragment.isAdded())
            {
                super.onBackPressed();
            }
            else if(settingsFragment != null && settingsFragment.isAdded())
            {
                super.onBackPressed();
            }
            else if(followFragment != null && followFragment.isAdded())
            {
                super.onBackPressed();
            }
            else if(chatFragment != null && chatFragment.isAdded())
            {
                super.onBackPressed();
            }
            else
            {
                if(bottomBar != null)
                {
                    bottomBar.selectTab(AppMenuItem.LOST_ON_CAMPUS);
                }
                else
                {
                    super.onBackPressed();
                }
            }
        }
        else
        {
            // On the map pane, an expanded map is collapsed first. A second back then falls
            // through to the default pop or finish.
            if (mapControl != null && mapControl.getMapExpanded())
            {
                mapControl.setMapExpanded(false);
            }
            else
            {
                super.onBackPressed();
            }
        }
    }

    public MapControl getMapControl()
    {
        return mapControl;
    }

    public boolean isMapActive()
    {
        // False when there is no map fragment, otherwise whatever MapControl reports for its
        // location setting.
        if(mapControl != null) return mapControl.isLocationEnabled();

        return false;
    }

    public void toggleLocation(boolean enabled)
    {
        if(mapControl != null) mapControl.onLocationToggled(enabled);
    }

    public void scrollToTop()
    {
        final ScrollView scrollView = findViewById(R.id.scrollViewMain);
        if(scrollView == null) return;

        // The scroll is posted so it runs after pending layout passes. It scrolls to the view's
        // own top offset within its parent and drops focus, so a focused child cannot pull the
        // scroll back.
        scrollView.post(new Runnable()
        {
            @Override
            public void run()
            {
                scrollView.scrollTo(0, scrollView.getTop());
                scrollView.clearFocus();
            }
        });
    }

    public void restartForCampus(Campus campus)
    {
        //requires an intent to restart the app with new data loaded
        Intent mStartActivity = new Intent(this, CampusHome.class);
        // CLEAR_TOP removes any instances above the new one, and finish ends this one. The fresh
        // instance re-runs onCreate and reads the campus id stored before the restart.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);
        finish();
    }

    public void changeCampus(Campus campus)
    {

        // The connectivity check runs before any preference or map state is touched, so an offline
        // attempt changes nothing.
        if(!isNetworkConnected())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Network Error!");
            builder.setMessage("Error reaching server - please check your network connection!");
            builder.setPositiveButton("OK",  new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int id)
                {
                    dialog.dismiss();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();

            return;
        }

        // The dialog cannot be cancelled, so the user cannot use the screen while places are
        // deleted and fetched. Its custom layout supplies the spinner and the message view that
        // the progress callback updates.
        final ProgressDialog progressDialog = new ProgressDialog(this); //create the progress dialog
        progressDialog.setCancelable(false);
        progressDialog.setInverseBackgroundForced(false);
        progressDialog.show();
        progressDialog.setContentView(R.layout.campus_change_progress_dialog);

        AVLoadingIndicatorView avi = progressDialog.findViewById(R.id.avi);
        avi.show();

        TextView textViewUpdateMessage = progressDialog.findViewById(R.id.textViewUpdateMessage);

        mapControl.setSelectedPoi(null); //close infowindow if open
        mapControl.setTrackingMode(false);
        // While this is set, onLocationUpdated skips distance and marker updates. A failed places
        // fetch clears it. restartForCampus replaces the activity, and the new instance starts
        // with it false.
        campusUpdating = true;

        final long startTime = System.currentTimeMillis();

        // The places last-update preference is reset to the default date and the stored UZoo
        // avatar entries are removed before the new campus's data is loaded.
        sharedPrefs.edit().putString(getString(R.string.PREFS_PLACES_LAST_UPDATE), getString(R.string.DEFAULT_DATE)).apply();
        sharedPrefs.edit().remove(getString(R.string.PREFS_UZOO_AVATAR_NAME)).apply();
        sharedPrefs.edit().remove(getString(R.string.PREFS_UZOO_AVATAR_SMALL)).apply();
        sharedPrefs.edit().remove(getString(R.string.PREFS_UZOO_AVATAR_MEDIUM)).apply();
        sharedPrefs.edit().remove(getString(R.string.PREFS_UZOO_AVATAR_LARGE)).apply();

        // The fetch task is only built here. It runs from the delete task's success callback, so
        // the old places are deleted before the new ones are fetched.
        final LegacyUpdatePlacesTask updateTask = new LegacyUpdatePlacesTask(this, (int)campus.getId(), false, new TaskListener()
        {
            @Override
            public void onSuccess(String message)
            {
                long endTime = System.currentTimeMillis();
                Timber.tag("LOC-CHANGE").d("Grabbed places in: " + (endTime - startTime) + " ms");

                progressDialog.hide();
                progressDialog.dismiss();

                restartForCampus(campus);
            }

            @Override
            public void onProgress(int progress, int max)
            {
                // The message switches when ten or fewer items remain. For example, with max 200,
                // progress 191 leaves 9 and shows the final message, while progress 150 leaves 50
                // and still names the institution.
                if((max - progress) <= 10)
                {
                    textViewUpdateMessage.setText("All done - getting things ready for you");
                }
                else
                {
                    textViewUpdateMessage.setText("Grabbing data for " + campus.getInstitution().getAbbreviation() + "...");
                }
            }

            @Override
            public void onError(Throwable throwable)
            {
                // On a failed fetch the dialog closes, location updates resume and an error dialog
                // appears. The campus id written further down stays stored.
                progressDialog.dismiss();
                campusUpdating = false;
                showNetworkError();
            }
        });

        // The client is used only to push the profile update below. Its callbacks ignore every
        // outcome.
        StudentVipClient studentVipClient = new StudentVipClient(this, new ApiCallback()
        {
            @Override
            public void onSuccess(ApiAction action, JSONObject object)
            {
                switch (action)
                {
                    case UPDATE_USER_DETAILS: break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(ApiAction action, String message)
            {
                switch (action)
                {
                    case UPDATE_USER_DETAILS: break;
                    default:
                        break;
                }
            }

            @Override
            public void onStart(ApiAction action) {}
        });

        final long deleteStartTime = System.currentTimeMillis();

        AsyncTask<Void, Integer, String> deleteTask = new DeletePoisTask(this, realmConfig, new TaskListener()
        {
            @Override
            public void onSuccess(String message)
            {
                long endTime = System.currentTimeMillis();
                Timber.tag("LOC-CHANGE").d("Deleted places in: " + (endTime - deleteStartTime) + " ms");

                updateTask.fetchPlaces();
            }

            @Override
            public void onProgress(int progress, int max) {}

            @Override
            public void onError(Throwable throwable) {}
        });

        textViewUpdateMessage.setText("Connecting to our server...");

        //store the new campus id
        getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE).edit().putInt(getString(R.string.USER_CAMPUS), (int)campus.getId()).apply();

        //load the saved profile to reuse its access token
        StudentProfile savedProfile = studentVipClient.loadAccountFromPrefs();

        // The profile sent carries only the saved access token, with no other fields set.
        StudentProfile newProfile = new StudentProfile();
        newProfile.setAccessToken(savedProfile.getAccessToken());
        studentVipClient.updateUserDetails(newProfile);

        Bundle bundle = new Bundle();
        bundle.putString("Change Campus", Long.toString(campus.getId()));
        analytics.logEvent("Action", bundle);

        // Starts the chain: delete the old places, fetch the new ones on success, then
        // restartForCampus when the fetch succeeds.
        deleteTask.execute();
    }

    public Campus findCampus(long id)
    {
        Campus campus;

        // On the UI thread the Realm opened in onCreate is reused. When it is not yet set, a
        // default instance is opened just for this query and closed again.
        if(realm != null)
        {
            campus = realm.where(Campus.class).equalTo("id", id).findFirst();
        }
        else
        {
            Realm backgroundThreadRealm = Realm.getDefaultInstance();
            campus = backgroundThreadRealm.where(Campus.class).equalTo("id", id).findFirst();

            backgroundThreadRealm.close();
        }

        return campus;
    }

    public int getMapHeight()
    {
        RelativeLayout drawer = findViewById(R.id.relativeInnerContent);
        // Gives the inner content height in pixels, which is 0 before layout. Without that view it
        // falls back to 125 dp in pixels, for example 250 px at a density of 2.0.
        if(drawer != null)
        {
            Timber.tag("LOC-MAPSIZE").d("Found drawer: " + " " + drawer.getHeight());
            return drawer.getHeight();
        }

        Timber.tag("LOC-MAPSIZE").d("No drawer");
        return  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, getResources().getDisplayMetrics());
    }

    public void refreshSettingsFragment(int userCampusId)
    {
        // The label is updated only while the settings pane is attached. A pane that was popped is
        // skipped.
        if(settingsFragment != null && settingsFragment.isAdded())
        {
            settingsFragment.updateAttendingCampusLabel(userCampusId);
        }
    }

    public void openVipList()
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Creates and adds the VIP fragment, visible, when it does not exist yet. Otherwise it
        // shows the one that setupBottomBar added hidden.
        if(vipFragment == null)
        {
            vipFragment = StudentVipFragment.newInstance("", "");
            transaction.add(R.id.relativeContent, vipFragment, "studentVip");
            transaction.commitAllowingStateLoss();
        }
        else
        {
            transaction.show(vipFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public void openUZooThread()
    {
        FragmentTransaction mapTransaction = getSupportFragmentManager().beginTransaction();

        // When a subject chat was opened, both it and the UZoo feed beneath it are shown again.
        // Otherwise the feed alone is shown, or created with its no-argument constructor when
        // missing.
        if(uzooChatFragment != null)
        {
            mapTransaction.show(uzooChatFragment);

            if(uzooFragment != null)
            {
                mapTransaction.show(uzooFragment);
            }
            mapTransaction.commitAllowingStateLoss();
        }
        else
        {
            if (uzooFragment == null)
            {
                uzooFragment = new UZooFragment();

                mapTransaction.add(R.id.relativeContent, uzooFragment, "uzoo");
                mapTransaction.commitAllowingStateLoss();
            }
            else
            {
                mapTransaction.show(uzooFragment);
                mapTransaction.commitAllowingStateLoss();
            }
        }
    }

    public void openUserDetails()
    {
        // The field keeps the pane so onBackPressed can ask it whether changes were saved before
        // letting back pop it.
        userDetailsFragment = new AccountPreferencesFragment();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.rLayoutHomeMain, userDetailsFragment, "userDetails");
        transaction.addToBackStack("userDetails");

        transaction.commitAllowingStateLoss();
    }

    public void openPrivacyPage()
    {
        String url = "https://campusguide.example/privacy";

        Uri webpage = Uri.parse(url);
        // ACTION_VIEW hands the address to whatever app handles web links. startActivity throws
        // ActivityNotFoundException when none is installed.
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

        startActivity(intent);
    }

    public void openAboutPage()
    {
        String url = "https://campusguide.example/lost-on-campus/about";

        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

        startActivity(intent);
    }

    public void openUZooSubjects()
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Each call creates a new chat fragment and replaces the field. While it is added, the
        // comment callbacks below send updates to it instead of the main feed.
        uzooChatFragment = new UZooSubjectChatFragment();
        transaction.add(R.id.relativeContent, uzooChatFragment, "uZooSubjects");
        transaction.addToBackStack("uZooSubjects");

        transaction.commitAllowingStateLoss();
    }

    public void onCommentPosted()
    {
        // Posting a comment reloads the subject list so the feed shows the new activity.
        if(uzooFragment != null) uzooFragment.loadSubjects();
    }

    @Override
    public void onSubjectFollowed(int subjectId)
    {

    }

    @Override
    public void onSubjectUnfollowed(int subjectId)
    {

    }

    @Override
    public void onPlaceListDetached()
    {
        Timber.tag("LOC-MAP").d("On List Exit");

        // Leaving the place list returns the map to the whole campus with tracking off and markers
        // shown. titleView is used without the null check done elsewhere.
        if(mapControl != null)
        {
            mapControl.clearMap();
            mapControl.showCampus(sharedPrefs.getInt(getString(R.string.USER_CAMPUS), -1));
            mapControl.setTrackingMode(false);
            mapControl.setMarkersHidden(false);
        }

        titleView.setText("Lost On Campus");
    }

    @Override
    public void onStopped()
    {
        if(uzooFragment != null)
        {
            // runOnUiThread runs the reload at once on the UI thread, or posts it there when the
            // callback arrives on another thread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    uzooFragment.loadSubjects();
                }
            });
        }
    }

    @Override
    public void onCommentAction(Comment comment, int totalComments)
    {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_y, R.anim.exit_y, R.anim.pop_enter_y, R.anim.pop_exit_y);
        // The thread is scoped to the UZoo campus, then the user's campus, then a fixed default id
        // when neither is stored.
        int campusId = sharedPrefs.getInt(getString(R.string.uzoo_selected_campus), sharedPrefs.getInt(getString(R.string.USER_CAMPUS), 163)); //get campus id

        final ThreadFragment threadFragment = ThreadFragment.newInstance(comment, totalComments, campusId, false, -1);

        transaction.add(R.id.rLayoutHomeMain, threadFragment, "uZooThread");
        transaction.addToBackStack("uZooThread");
        transaction.commitAllowingStateLoss();


    }

    @Override
    public void onCommentLoaded(Comment comment, int totalComments)
    {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_y, R.anim.exit_y, R.anim.pop_enter_y, R.anim.pop_exit_y);
        int campusId = sharedPrefs.getInt(getString(R.string.uzoo_selected_campus), sharedPrefs.getInt(getString(R.string.USER_CAMPUS), 163)); //get campus id

        final ThreadFragment threadFragment = ThreadFragment.newInstance(comment, totalComments, campusId, false, -1);
        transaction.add(R.id.rLayoutHomeMain, threadFragment, "uZooThread");
        transaction.addToBackStack("uZooThread");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCommentUpdated(Comment comment, int totalComments)
    {
        // An added subject chat has priority. Otherwise the change goes to the main UZoo feed.
        // onCommentHidden and onThreadClosed route the same way.
        if(uzooChatFragment != null && uzooChatFragment.isAdded())
        {
            uzooChatFragment.updateComment(comment, totalComments);
        }
        else
        {
            if(uzooFragment != null)
            {
                uzooFragment.addComment(comment, totalComments);
            }
        }
    }

    @Override
    public void onCommentHidden(Comment comment, int totalComments)
    {
        if(uzooChatFragment != null && uzooChatFragment.isAdded())
        {
            uzooChatFragment.reloadComments();
        }
        else
        {
            if(uzooFragment != null)
            {
                uzooFragment.refreshList(comment, totalComments);
            }
        }
    }

    @Override
    public void onThreadClosed(Comment comment, int totalComments)
    {
        Timber.tag("SubChat").i("Reply comment delete detected!");

        if(uzooChatFragment != null && uzooChatFragment.isAdded())
        {
            uzooChatFragment.requestDeleteComment(comment, totalComments);
        }
        else
        {
            if(uzooFragment != null)
            {
                uzooFragment.removeCommentAt(comment, totalComments);
            }
        }
    }

    @Override
    public void onAvatarChanged()
    {
        // Unlike the comment callbacks, both views are refreshed. The chat is refreshed only when
        // added, and the feed whenever it exists.
        if(uzooChatFragment != null && uzooChatFragment.isAdded())
        {
            uzooChatFragment.refreshAvatar();
        }

        if(uzooFragment != null)
        {
            uzooFragment.restoreAvatarHint();
        }
    }

    @Override
    public void onCampusSelected(Campus campus, String from)
    {
        // A pick from the map changes the user's campus. A different campus goes through the full
        // delete, fetch and restart, while the same campus only restarts.
        if(from.equals("map"))
        {
            Timber.tag("LOC-CAMPUS").d("Campus Selected: " + campus.getId());
            int userCampusId = sharedPrefs.getInt(getString(R.string.USER_CAMPUS), -1);


            if(userCampusId != campus.getId())
            {
                changeCampus(campus);
            }
            else
            {
                restartForCampus(campus);
            }
        }
        else if(from.equals("uzoo"))
        {
            // A pick from UZoo changes only the feed's campus. The choice is stored and the feed
            // reloaded without a restart. Any other "from" value is ignored.
            sharedPrefs.edit().putInt(getString(R.string.uzoo_selected_campus), (int)campus.getId()).apply();

            if(uzooFragment != null)
            {
                uzooFragment.resetCampus();
            }
        }
    }
}
