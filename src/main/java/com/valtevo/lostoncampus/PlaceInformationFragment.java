/*
 * Shows one stored place in a fragment hosted by CampusHome, and lets the user vote love on it,
 * share it or send feedback. onCreate loads the place and the user's campus from the default Realm
 * and starts a compass aimed at the place. onViewCreated binds the views and wires the buttons
 * through setupViews. A vote tap disables the button and sends a POST or a DELETE, depending on
 * whether a local Vote record exists; the Volley response then reaches applyVote, which updates
 * the Realm count and the Vote record in one transaction before refreshing the views. The Realm
 * opened in onCreate serves every query here and is closed in onDetach.
 */
package com.valtevo.lostoncampus;

import timber.log.Timber;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.poiHours;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.poiLevel;
import com.valtevo.lostoncampus.Database.Models.Vote;
import com.valtevo.lostoncampus.map.CompassListener;
import com.valtevo.lostoncampus.features.campus_home.CampusHome;
import com.valtevo.lostoncampus.network.RequestManager;

import info.hoang8f.widget.FButton;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment showing the details of a place.
 * Use the {@link PlaceInformationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PlaceInformationFragment extends androidx.fragment.app.Fragment {
    /**
     * Bundle key for the place id. newInstance writes it and onCreate reads it back; the distance
     * argument uses its own literal key, "distance".
     */
    private static final String ARG_PLACE_ID = "placeId";

    /**
     * Id of the place shown, read from the arguments in onCreate and used to look up the POI in
     * Realm.
     */
    private long placeId;
    private double distance;
    io.realm.Realm realm;
    io.realm.RealmConfiguration realmConfig;
    private Handler handler;
    /**
     * Realm-managed POI for the shown place. applyVote replaces it with the copy queried inside
     * its transaction, so later reads see the updated vote count.
     */
    private POI place;
    /**
     * Campus chosen from the user-campus preference. Its id becomes part of the vote URLs, and its
     * name and institution name go into the share text.
     */
    private Campus campus;
    private com.android.volley.RequestQueue requestQueue;
    private PlaceInteractionListener listener;
    private MapControl mapControl;
    /**
     * Created in onCreate aimed at the place's coordinates, given its origin and image view in
     * setupViews, and stopped in onDetach.
     */
    private CompassListener compassListener;
    private Marker userMarker;
    /**
     * Custom view that shows the name, description, parent and vote count. applyVote writes the
     * new count into it.
     */
    private PlaceInformationNameView nameView;
    private Typeface typeface;
    private ImageView compassView;
    private TextView distanceText;
    private TextView timeText;
    private TextView voteCountText;
    private FButton voteLoveButton;
    /**
     * Private preferences file that holds the saved campus id and the user token sent with vote
     * requests.
     */
    private android.content.SharedPreferences prefs;
    private FButton shareButton;
    private FButton feedbackButton;
    private boolean voteInProgress = false;
    private int pendingCount = 0;

    private FirebaseAnalytics analytics;
    private String screenName;

    /**
     * Host callbacks. onAttach requires the host Context to implement this and throws otherwise.
     */
    public interface PlaceInteractionListener {
        public void onLevelSelected(poiLevel level);
        public void onPlaceLoaded(long id);
        public void onPlaceDismissed();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static PlaceInformationFragment newInstance(long placeId, double dist) {
        // Only the place id and the distance go into the arguments, so the fragment can be rebuilt
        // from its Bundle; everything else is loaded again in onCreate.
        PlaceInformationFragment fragment = new PlaceInformationFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PLACE_ID, placeId);
        args.putDouble("distance", dist);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the place must be loaded before its coordinates feed the compass and
        // before its name goes into the analytics event.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            placeId = getArguments().getLong(ARG_PLACE_ID);
            distance = getArguments().getDouble("distance");
        }
        // This Realm instance is shared by every query in the fragment and is closed in onDetach,
        // so it must not be used after detach.
        realm = io.realm.Realm.getDefaultInstance();
        realmConfig = realm.getConfiguration();

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Light.ttf");

        // findFirst returns the POI or null. The lines below dereference the place without a
        // check, so a place with this id must already be stored.
        place = realm.where(POI.class).equalTo("id", placeId).findFirst();

        prefs = getContext().getSharedPreferences(getContext().getString(R.string.PREFS_NAME), android.content.Context.MODE_PRIVATE);
        // Falls back to the fixed default id when no campus has been saved in preferences.
        int id = prefs.getInt(getActivity().getString(R.string.USER_CAMPUS), 163);
        campus = realm.where(Campus.class).equalTo("id", id).findFirst();

        LatLng theLatLng = new LatLng(place.getLatitude(), place.getLongitude());

        compassListener = new CompassListener(getActivity(), null, theLatLng);
        // Started now, before any view exists, so that compass updates are already running when
        // setupViews hands over the image view.
        compassListener.start();

        final RequestManager requestManager = RequestManager.getInstance(getContext());
        requestQueue = requestManager.getRequestQueue();

        //Analytics
        try {
            // A failure here, such as a different Application class, is swallowed and leaves
            // analytics and screenName unset.
            LocApplication application = (LocApplication) getActivity().getApplication();
            analytics = application.getAnalytics();

            screenName = "POI Listing";
        } catch (Exception e){}

        //FIREBASE ANALYTICS
        Bundle bundle = new Bundle();
        // The event value joins name and id, for example "Library(42)".
        bundle.putString("listing_selected", place.getName() + "(" + place.getId() + ")");
        analytics.logEvent("Action", bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_place_information, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host is cast to CampusHome here and in several click handlers, so this fragment only
        // works inside that activity.
        mapControl = ((CampusHome)getActivity()).getMapControl();

        distanceText = (TextView)view.findViewById(R.id.textViewDistance);
        timeText = (TextView)view.findViewById(R.id.textViewTime);
        compassView = (ImageView)view.findViewById(R.id.viewCompass);
        voteLoveButton = (FButton)view.findViewById(R.id.fBtnVoteLove);
        voteCountText = (TextView)view.findViewById(R.id.textViewPlaceInformationVoteButtonCount);
        shareButton = (FButton)view.findViewById(R.id.fBtnShareLocation);
        feedbackButton = (FButton)view.findViewById(R.id.fBtnFeedback);

        // All view binding happens in setupViews, which expects place and campus to be loaded by
        // onCreate already.
        setupViews(view);
    }

    /**
     * Distance is taken as kilometres. From one kilometre up it is cut, not rounded, to two
     * decimals: 1.239 gives "1.23 km". Below that it becomes whole metres, also truncated: 0.4567
     * gives "456 m".
     */
    private String formatDistance(double distance) {
        StringBuilder stringBuilder = new StringBuilder();

        // The boundary value 1.0 falls into the kilometre branch.
        if (distance >= 1) {
            DecimalFormat df = new DecimalFormat(".##");
            df.setRoundingMode(RoundingMode.DOWN);

            stringBuilder.append(df.format(distance));
            stringBuilder.append(" km");
        } else {
            int fixedDistance = (int)(distance * 1000);
            stringBuilder.append(fixedDistance);
            stringBuilder.append(" m");
        }

        return stringBuilder.toString();
    }

    /**
     * True when at least one weekday has both an opening and a closing time. A day with only one
     * of the two is ignored, so seven half-filled days give false.
     */
    public boolean hasAnyHours(poiHours ph) {
        boolean hasHours = false;

        if (ph.getMondayOpen() != null && ph.getMondayClose() != null) {
            hasHours = true;
        }

        if (ph.getTuesdayOpen() != null && ph.getTuesdayClose() != null) {
            hasHours = true;
        }

        if (ph.getWednesdayOpen() != null && ph.getWednesdayClose() != null) {
            hasHours = true;
        }

        if (ph.getThursdayOpen() != null && ph.getThursdayClose() != null) {
            hasHours = true;
        }

        if (ph.getFridayOpen() != null && ph.getFridayClose() != null) {
            hasHours = true;
        }

        if (ph.getSaturdayOpen() != null && ph.getSaturdayClose() != null) {
            hasHours = true;
        }

        if (ph.getSundayOpen() != null && ph.getSundayClose() != null) {
            hasHours = true;
        }

        return hasHours;
    }

    /**
     * Placeholder text shown when the host has no map location to measure from.
     */
    public void resetDistanceText() {
        distanceText.setText("-- km away");
        timeText.setText("-- mins away");
    }

    /**
     * Returns the name of the parent level whose id matches the child's level id. The first match
     * wins, and the result is null when the parent has no levels or none matches.
     */
    public String getLevelName(POI p, POI parent) {
        long levelId = p.getLevelId();
        io.realm.RealmList<poiLevel> levels = parent.getLevels();

        // An empty list returns early. The loop below would also produce null in that case.
        if (levels.size() == 0) {
            return null;
        }

        String name = null;
        for (int x = 0; x < levels.size(); x++) {
            poiLevel thisLevel = levels.get(x);
            if (thisLevel.getId() == levelId) {
                name = thisLevel.getName();

                break;
            }
        }

        return name;
    }

    public CompassListener getCompassListener() {
        return compassListener;
    }

    /**
     * The user's marker on the map, moved by CampusHome on each location update. The map shows the
     * user's own location itself (my-location), so no marker is added here and this stays null.
     */
    public Marker getUserMarker() {
        return userMarker;
    }

    /**
     * A parent id of -1 marks a top-level place, and null is returned without a query. A parent id
     * with no stored POI also yields null from findFirst.
     */
    public POI getParentPlace(POI p) {
        if (p.getParentId() == -1) { return null; }

        POI parent = realm.where(POI.class).equalTo("id", p.getParentId()).findFirst();

        return parent;
    }

    /**
     * Applies a server vote result to local storage. The vote is recorded only when the response's
     * place_id equals the shown place; otherwise the counts stay as they are and only the button
     * and views are refreshed.
     */
    public void applyVote(boolean loved, JSONObject data) {
        // A response can arrive after onDetach closed the realm, when neither the place nor the
        // store can be read.
        if (realm.isClosed()) {
            return;
        }

        // The Vote is built outside Realm and copied in only on the love path. On the unlove path
        // its id serves only as the key for finding the stored record.
        final Vote v = new Vote();

        try {
            // When place_id is null or missing, the id keeps its default value, which in practice
            // fails the id match below.
            if (!data.isNull("place_id")) {
                v.setId(data.getInt("place_id"));
                v.setVoteType("App\\Place");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Timber.d("LOC-VOTE", "Loved: " + loved + " Vote: " + data.toString());
        Timber.d("LOC-VOTE", "Voted id: " + v.getId() + " Place ID: " + place.getId());

        // Inside the transaction the count is read from the field place and written to the freshly
        // queried copy p, which is then made the field, so the views below show the new value.
        if (v.getId() == place.getId()) {
            realm.executeTransaction(new io.realm.Realm.Transaction() {
                @Override
                public void execute(io.realm.Realm realm) {

                    POI p = realm.where(POI.class).equalTo("id", place.getId()).findFirst();

                    if (loved) {
                        Timber.d("LOC-VOTE", "Loved place before: " + place.getVotes());
                        realm.copyToRealm(v);
                        // Love adds one: a place showing 4 votes shows 5 afterwards.
                        p.setVotes(place.getVotes() + 1);
                        place = p;
                        Timber.d("LOC-VOTE", "Loved place after: " + place.getVotes());

                    } else {
                        // Removes the locally stored vote record for this place, so that
                        // updateVoteButton and toggleVote see the place as not voted.
                        Vote vDel = realm.where(Vote.class).equalTo("id", v.getId()).equalTo("voteType", "App\\Place").findFirst();

                        vDel.deleteFromRealm();

                        Timber.d("LOC-VOTE", "Unloved place before: " + place.getVotes());
                        // The count never goes below zero: 0 stays 0 and 3 becomes 2.
                        if (place.getVotes() - 1 >= 0) {
                            p.setVotes(place.getVotes() - 1);
                        } else {
                            p.setVotes(0);
                        }
                        Timber.d("LOC-VOTE", "Unloved place after: " + place.getVotes());

                        place = p;
                    }
                }
            });
        }

        // The vote button is enabled again here after toggleVote disabled it, or by the request's
        // error listener when the request fails.
        setVoteButtonEnabled(true);

        // A separate analytics key for love and unlove, each with the value "name id".
        if (loved) {
            Bundle bundle = new Bundle();
            bundle.putString("listing_vote", place.getName() + " " + place.getId());
            analytics.logEvent("Action", bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("listing_unvote", place.getName() + " " + place.getId());
            analytics.logEvent("Action", bundle);
        }

        // The name view and the vote button both show the count, so both are refreshed.
        nameView.setVoteCount(place.getVotes());

        updateVoteButton();
    }

    /**
     * Binds every section from the loaded place. Sections with no data are hidden, and the vote,
     * share and feedback buttons are wired here.
     */
    public void setupViews(View v) {
        nameView = (PlaceInformationNameView) v.findViewById(R.id.viewPlaceInfromationName);
        nameView.setPlaceName(place.getName());
        if (place.getDescription() != null) {
            nameView.setDescription(place.getDescription());
        } else {
            nameView.setDescription("");
        }

        // The name view is handed the campus and place to load its vote information.
        nameView.loadVotes(campus, place);

        // The parent line reads "Parent (Level)" when the place's level can be named in the
        // parent, otherwise just the parent's name; tapping it opens the parent's own information.
        final POI parent = getParentPlace(place);

        if (parent != null) {
            String levelName = getLevelName(place, parent);
            if (levelName != null) {
                nameView.setParentName(parent.getName() + " (" + levelName + ")");
            } else {
                nameView.setParentName(parent.getName());
            }

            nameView.findViewById(R.id.textViewPlaceInformationParent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CampusHome)getActivity()).openPlaceInformation(parent.getId());
                }
            });
        } else {
            nameView.hideParent();
        }

        // The gallery pager is shown only when the place has photos, and it is hidden otherwise.
        if (!place.getPhotos().isEmpty()) {
            Timber.d("LOC-GALLERY", "Got to A!");

            androidx.fragment.app.FragmentManager fm = getActivity().getSupportFragmentManager();

            PhotoGalleryAdapter adapter = new PhotoGalleryAdapter(getActivity(), place, fm, PhotoGalleryAdapter.SIZE_MEDIUM);

            ViewPager pager = (ViewPager)v.findViewById(R.id.pagerGallery);
            pager.setVisibility(View.VISIBLE);
            pager.setAdapter(adapter);

            // With more than one photo the pager gets 50dp of side padding, with clipping off and
            // a 10dp page margin, so parts of the neighbouring photos show beside the current one.
            if (place.getPhotos().size() > 1) {
                pager.setPadding(0, 0, 0, 0);
                pager.setClipToPadding(false);
                // Converts dp to pixels for the current screen density; at density 2.0, 50dp
                // becomes 100 px.
                int pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
                int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                pager.setPadding(pad, 0, pad, 0);
                pager.setPageMargin(margin);
            }
        } else {
            ((ViewPager)v.findViewById(R.id.pagerGallery)).setVisibility(View.GONE);
        }

        PlaceInformationLevelsView levelsView = (PlaceInformationLevelsView)v.findViewById(R.id.viewPlaceInformationLevels);

        // The level list appears only for a place with two or more levels; a tapped level is
        // passed to the host through onLevelSelected.
        if (place.getLevels().size() > 1) {
            levelsView.setVisibility(View.VISIBLE);
            levelsView.bindLevels(place);

            final ListView levelList = levelsView.getLevelList();
            levelList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    poiLevel pLevel = (poiLevel)levelList.getItemAtPosition(position);
                    listener.onLevelSelected(pLevel);
                }
            });
        } else {
            levelsView.setVisibility(View.GONE);
        }

        // The hours view is made visible only when some day has both times; otherwise it keeps its
        // state from the layout.
        if (place.getHours() != null) {
            if (hasAnyHours(place.getHours())) {
                PlaceInformationHours hours = (PlaceInformationHours)v.findViewById(R.id.viewPlaceInformationHours);
                hours.bindHours(place.getHours());
                hours.setVisibility(View.VISIBLE);
            }
        }

        //Android Compass
        if (((CampusHome)getActivity()).getMapLocation() != null) {
            // With a map location available, the distance and walk time are filled in and the
            // compass gets the user's position as its origin. Without one, placeholders are shown.
            updateDistance();

            Location userLoc = ((CampusHome)getActivity()).getMapLocation();
            LatLng origin = new LatLng(userLoc.getLatitude(), userLoc.getLongitude());

            compassListener.setOrigin(origin);
        } else {
            resetDistanceText();
        }

        //Links
        PlaceInformationLinksView linksView = (PlaceInformationLinksView)v.findViewById(R.id.viewPlaceInformationLinks);

        // The links section appears only when the place has at least one link.
        if (place.getLinks() == null || place.getLinks().size() <= 0) {
            //hide view
            linksView.setVisibility(View.GONE);
        } else {
            //show view
            linksView.setVisibility(View.VISIBLE);
            linksView.bindPlace(place);
        }

        // The compass listener receives the image view now, after the view exists, since its
        // updates started back in onCreate.
        compassListener.compassImage = compassView;

        // Sets the label and count once at bind time; applyVote calls this again after each vote
        // response.
        updateVoteButton();

        voteLoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVote();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timber.d("LOC-MAP", "Is my location enabled: " + ((CampusHome)getActivity()).isMapActive());
                // Builds the share chooser for this place; the log line above only records the
                // host's map state.
                shareLocation();
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is checked because a click can arrive while the fragment is
                // detaching.
                if (getActivity() != null) {
                    ((CampusHome) getActivity()).openFeedback((int) place.getId());
                }
            }
        });

    }

    /**
     * The label depends on whether a local Vote record exists for this place. A count of -1 is
     * shown as "+ -", and any other count as "+ n".
     */
    public void updateVoteButton() {
        // Returns early when the fragment is not attached, because a late network response can
        // call this after the views and Realm are gone.
        if (!isAdded()) {
            return;
        }

        // The same lookup as in toggleVote: a Vote with the place's id and voteType "App\\Place".
        Vote vote = realm.where(Vote.class).equalTo("id", place.getId()).equalTo("voteType", "App\\Place").findFirst();

        if (vote != null) {
            voteLoveButton.setText("You love this!");

            if (place.getVotes() != -1) {
                voteCountText.setText("+ " + Integer.toString(place.getVotes()));
            } else {
                voteCountText.setText("+ -");
            }

        } else {
            voteLoveButton.setText("Vote Love");

            if (place.getVotes() != -1) {
                voteCountText.setText("+ " + Integer.toString(place.getVotes()));
            } else {
                voteCountText.setText("+ -");
            }
        }

    }

    /**
     * Disabled shows the disabled colours and enabled shows the love colours. The enabled flag is
     * what blocks a second tap while a request is pending.
     */
    public void setVoteButtonEnabled(boolean enabled) {
        if (!isAdded()) {
            return;
        }

        if (!enabled) {
            voteLoveButton.setButtonColor(getResources().getColor(R.color.colorBtnDisabledPrimary));
            voteLoveButton.setTextColor(getResources().getColor(R.color.colorBtnDisabledText));
            voteLoveButton.setEnabled(false);
        } else {
            voteLoveButton.setButtonColor(getResources().getColor(R.color.colorLoveRed));
            voteLoveButton.setTextColor(getResources().getColor(R.color.colorWhite));
            voteLoveButton.setEnabled(true);
        }
    }

    /**
     * CampusHome's dialog for a server that can't be reached, while this fragment is still shown.
     */
    private void showNetworkError() {
        if (!isAdded()) {
            return;
        }

        ((CampusHome) getActivity()).showNetworkError();
    }

    /**
     * Builds a chooser around an email send intent, then adds extra entries for installed
     * text-sharing apps. Each extra entry gets the message variant chosen for its package.
     */
    public void shareLocation() {
        String cName = campus.getName();
        String iName = campus.getInstitution().getName();

        String html = "";
        String text = "";
        String share = "";
        String smsText = "";

        // The share link is the fixed share address with the numeric place id appended; spaces are
        // then percent-encoded.
        String shareHtml = "http://share.example/" + Integer.toString((int)place.getId());

        shareHtml = shareHtml.replace(" ", "%20");

        // share is used as the subject line. The other three messages carry the same sentence
        // followed by the link.
        share = "Meet at " + place.getName() + " " + iName + ", " + cName;
        text = "Lets meet at " + place.getName() + " " + iName + ", " + cName + "\n\n" + shareHtml;
        smsText = "Lets meet at " + place.getName() + " " + iName + ", " + cName + "\n\n" + shareHtml;
        html = "Lets meet at " + place.getName() + " " + iName + ", " + cName + "\n\n" + shareHtml;

        Resources res = getResources();

        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, share);
        emailIntent.setType("message/rfc822");

        PackageManager pm = getActivity().getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(emailIntent, "Share this location!");

        // Lists every activity that accepts a plain-text send, so that matching packages can be
        // repackaged as labelled chooser entries.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Repackage each supported share target in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;

            // Package names are matched by substring. A package matching the email substring is
            // set on emailIntent instead of being added as an extra entry.
            if(packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if(packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                if(packageName.contains("twitter")) {
                    intent.putExtra(Intent.EXTRA_TEXT, html);
                } else if(packageName.contains("facebook")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareHtml);
                } else if(packageName.contains("mms")) {
                    intent.putExtra(Intent.EXTRA_TEXT, smsText);
                } else if(packageName.contains("android.gm")) {
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.putExtra(Intent.EXTRA_SUBJECT, share);
                    intent.setType("message/rfc822");
                }

                // LabeledIntent keeps the app's own label and icon so the chooser entry looks like
                // the installed app.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

        // The extra entries are shown in the chooser ahead of the targets resolved for
        // emailIntent.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        //Firebase analytics
        Bundle bundle = new Bundle();
        bundle.putString("listing_share", place.getName() + "(" + place.getId() + ")");
        analytics.logEvent("Share", bundle);

        startActivity(openInChooser);
    }

    /**
     * Sends a DELETE to the same votes URL that sendVoteRequest posts to. On success the "data"
     * object goes to applyVote with loved=false; on failure the button is re-enabled and the
     * host's network error is shown.
     */
    public void sendUnvoteRequest() {
        // Falls back to the literal text "null" when no token is stored.
        String token = prefs.getString(getString(R.string.USER_TOKEN), "null");

        String endPoint = com.valtevo.lostoncampus.network.ApiAddress.base();

        // URL form: base + "campuses/{campusId}/places/{placeId}/votes", with both ids cut to int.
        String url = endPoint + "campuses/" + (int)campus.getId() + "/places/" + (int)place.getId() + "/votes";

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Token " + token);

        // The token is sent both as a header and in the JSON body.
        Map<String, String> jobj = new HashMap<String, String>();
        jobj.put("Authorization", "Token " + token);

        com.android.volley.toolbox.JsonObjectRequest jsObjRequest = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.DELETE, url, new JSONObject(jobj), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    Timber.d("LOC-VOTE", "Vote Unloved: " + response.toString());

                    // A response without "data" throws JSONException. That is only printed, so
                    // applyVote is not called and the button stays disabled.
                    JSONObject data = response.getJSONObject("data");

                    applyVote(false, data);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                error.printStackTrace();
                setVoteButtonEnabled(true);
                showNetworkError();
            }
        }) {
            // The override makes Volley send the Content-Type and Authorization headers built
            // above.
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };

        Timber.d("LOC-VOTE", "Sending Unlove");

        requestQueue.add(jsObjRequest);
    }

    /**
     * Measures from the map's current position to the place. It does nothing before onViewCreated
     * has fetched mapControl.
     */
    public void updateDistance() {
        if (mapControl == null) { return; }

        LatLng pl = new LatLng(place.getLatitude(), place.getLongitude());

        // distanceTo's result is treated as kilometres by both formatDistance and updateWalkTime.
        double distance = mapControl.distanceTo(pl);
        String formatted = formatDistance(distance);

        distanceText.setText(formatted + " away");

        updateWalkTime(distance);
    }

    /**
     * Assumes a walking speed of 5 km/h. For 7.5 km that is 1.5 h, shown as "1h 30 min walk"; for
     * 0.4 km it is 0.08 h, or 4.8 min, shown as "4 min walk" because minutes are truncated.
     */
    public void updateWalkTime(double distance) {
        //Get time to walk and format it
        double walking_speed = 5; //km/h
        double hours = distance / walking_speed;

        StringBuilder timeText = new StringBuilder();

        if (hours >= 1) {
            int wholeHours = (int)hours;
            timeText.append(wholeHours + "h ");

            // Whole hours are printed first, so only the fraction left over is turned into
            // minutes.
            hours -= wholeHours;
        }

        timeText.append((int)(hours * 60));
        timeText.append(" min");

        this.timeText.setText(timeText.toString() + " walk");
    }

    /**
     * Disables the button before sending, so only one vote request is in flight per tap. A stored
     * Vote record means the user already loves the place, so the tap removes the vote; otherwise
     * it adds one.
     */
    public void toggleVote() {
        setVoteButtonEnabled(false);
        final Vote vote = realm.where(Vote.class).equalTo("id", place.getId()).equalTo("voteType", "App\\Place").findFirst();
        if (vote == null) {
            sendVoteRequest();
        } else {
            sendUnvoteRequest();
        }
    }

    /**
     * Sends a POST to the votes URL. The response's "data" goes to applyVote with loved=true, and
     * an error re-enables the button and shows the host's network error.
     */
    public void sendVoteRequest() {
        String token = prefs.getString(getString(R.string.USER_TOKEN), "null");

        String endPoint = com.valtevo.lostoncampus.network.ApiAddress.base();

        String url = endPoint + "campuses/" + (int)campus.getId() + "/places/" + (int)place.getId() + "/votes";

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Token " + token);

        Map<String, String> jobj = new HashMap<String, String>();
        jobj.put("Authorization", "Token " + token);

        // The body holds only the token; the place and campus are carried in the URL.
        com.android.volley.toolbox.JsonObjectRequest jsObjRequest = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.POST, url, new JSONObject(jobj), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    Timber.d("LOC-VOTE", "Vote love: " + response.toString());

                    // A missing "data" key only prints the exception, which leaves the button
                    // disabled.
                    JSONObject data = response.getJSONObject("data");

                    applyVote(true, data);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                error.printStackTrace();
                setVoteButtonEnabled(true);
                showNetworkError();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };

        Timber.d("LOC-VOTE", "Sending Love");

        requestQueue.add(jsObjRequest);
    }

    /**
     * Tells the host which place is now shown. After a 250 ms delay the place info panel is made
     * visible, as long as the fragment is still attached.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (listener != null && place != null) {
            listener.onPlaceLoaded(place.getId());
        }

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // onDetach also clears this handler, but the check covers a run that fires during
                // detach.
                if (!isAdded()) { return; }

                CampusHome home = (CampusHome)getActivity();
                if (home != null) {
                    home.setPlaceInfoVisible(true);
                }
                if (handler != null) {
                    // Clears any other messages queued on this handler once the panel is shown.
                    handler.removeCallbacksAndMessages(null);
                }
            }
        }, 250);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host cannot receive level, load and dismiss callbacks.
        if (context instanceof PlaceInteractionListener) {
            listener = (PlaceInteractionListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement onPlaceInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Tells the host the place is gone, cancels the delayed panel reveal, closes the shared
        // Realm and stops compass updates. Realm work after this point must check realm.isClosed,
        // as applyVote does.
        super.onDetach();

        if (listener != null) {
            listener.onPlaceDismissed();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (realm != null) {
            realm.close();
        }

        if (compassListener != null) {
            compassListener.stop();
        }

        // Cleared last so that onPlaceDismissed above could still be delivered.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the host's title to the place name each time the fragment resumes.
        CampusHome home = (CampusHome)getActivity();

        if (home != null && place != null) {
            home.setTitle(place.getName());
        }

        //Analytics
        try {
            // Logs a screen view under the name set in onCreate. Any exception, including one from
            // unset analytics, is swallowed.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        } catch (Exception e){}
    }
}
