/*
 * Shows the places of one category in a ListView ordered through a SortBar, or the places the user
 * has voted for when the category id is -7043. onViewCreated loads places from Realm into the
 * shared places list, then clicks the SortBar button that matches the category's default order.
 * The sort listener calls sortPlaces, which sorts that list in place, sets a new PlaceAdapter with
 * the same sortType and resizes the list to fit every row. The host must implement
 * PlaceListListener, which onAttach checks, and sortPlaces also casts it to CampusHome for the map
 * location and the vote state.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.Database.Models.Category;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.Database.Models.Vote;
import com.valtevo.lostoncampus.features.campus_home.CampusHome;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import com.valtevo.lostoncampus.logging.AppLogger;

/**
 * A fragment representing a list of Items.
 */
public class PlaceListFragment extends Fragment {

    /**
     * Read from the "id" argument in onCreate; -7043 selects the voted-places list.
     */
    private long categoryId;

    private ListView listView;
    /**
     * Every PlaceAdapter built in sortPlaces shares this list, and the click listener indexes it.
     * Sorting in place therefore keeps row positions and ids in step.
     */
    private ArrayList<POI> places = new ArrayList<>();

    private SharedPreferences preferences;
    private FirebaseAnalytics analytics;
    private String screenName;

    private PlaceListListener listener;

    public interface PlaceListListener {
        void onPlaceListItemSelected(long placeId);
        void onPlaceListCreated();
        void onPlaceListDetached();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PlaceListFragment() {
    }

    /**
     * Arguments survive recreation by the fragment manager, and onCreate reads the id back from
     * them.
     */
    public static PlaceListFragment newInstance(long categoryId) {
        PlaceListFragment fragment = new PlaceListFragment();
        Bundle args = new Bundle();
        args.putLong("id", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps only votes whose type is the string App\Place and whose POI is present in Realm; a
     * vote id of -1 is skipped. The result follows the order of Realm's vote results.
     */
    public ArrayList<POI> getVotedPlaces() {
        Realm realm = Realm.getDefaultInstance();
        ArrayList<Vote> votes = getVotes();
        ArrayList<POI> places = new ArrayList<>();
        for (Vote vote : votes) {
            int poiId = vote.getId();
            if (poiId == -1)
                continue;
            if (vote.getVoteType() != null && vote.getVoteType().equals("App\\Place")) {
                POI place = realm.where(POI.class).equalTo("id", poiId).findFirst();
                if (place != null)
                    places.add(place);
            }
        }

        if (realm != null)
            realm.close();

        return places;
    }

    public ArrayList<Vote> getVotes() {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<Vote> results = realm.where(Vote.class).findAll();
        // The results are copied into a plain list before the Realm is closed.
        ArrayList<Vote> votes = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            votes.add(results.get(i));
        }

        realm.close();

        return votes;
    }

    /**
     * Distance order falls back to name order when CampusHome has no map location, and vote order
     * falls back when CampusHome reports the votes are not updated. For example, type 0 with no
     * location sorts by name, but the adapter still gets type 0 and shows "-- km". Any other type
     * keeps the current order but still rebuilds the adapter.
     */
    public void sortPlaces(int sortType) {
        switch (sortType) {
            // Distance
            case 0:
                Location userLocation = ((CampusHome)this.getActivity()).getMapLocation();

                if (userLocation != null) {
                    Collections.sort(places, new DistanceComparator(new LatLng(userLocation.getLatitude(), userLocation.getLongitude())));
                } else {
                    Collections.sort(places, new NameComparator());
                }
                break;

            // Alpha
            case 1:
                Collections.sort(places, new NameComparator());
                break;

            // Votes
            case 2:
                if (((CampusHome)this.getActivity()).hasVotesUpdated()) {
                    Collections.sort(places, new VotesComparator());
                } else {
                    Collections.sort(places, new NameComparator());
                }
                break;

            default:
                break;
        }

        listView.setAdapter(new PlaceAdapter(this.getActivity().getApplication().getApplicationContext(), 1, places, sortType));
        // This must follow setAdapter, since the height is measured from the adapter's rows.
        fitHeightToRows(listView);
    }

    /**
     * CampusHome's ScrollView measures a list unbounded, which shows one row, so the list's height
     * is set to fit every row, each measured new as the list first lays it out.
     */
    static void fitHeightToRows(ListView listView) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY);
        int height = 0;
        // Each row is built with a null convertView, so a fresh row is measured. For example,
        // three rows of 120 px with a 2 px divider give 366 px.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            row.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight() + listView.getDividerHeight();
        }
        listView.getLayoutParams().height = height;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity has to implement the listener, or attaching fails with a
        // RuntimeException.
        if (context instanceof PlaceListListener) {
            listener = (PlaceListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPlaceListListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            categoryId = getArguments().getLong("id");
        }

        // Firebase Analytics
        try {
            LocApplication app = (LocApplication)getActivity().getApplication();

            analytics = app.getAnalytics();

            screenName = "Place List";
        } catch (Exception e) {

        }

        preferences = this.getContext().getSharedPreferences(
                this.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The listener is told about the list before its view is inflated.
        listener.onPlaceListCreated();
        return inflater.inflate(R.layout.fragment_places_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener.onPlaceListDetached();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Firebase Analytics
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            // If the application cast in onCreate failed, analytics is null and the exception from
            // this call is caught below.
            analytics.logEvent("screen_view", bundle);
        } catch (Exception e) {

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Realm realm = Realm.getDefaultInstance();
        realm.getConfiguration();

        AppLogger.log("LOC-PLACE", "YEP - ID: " + categoryId);

        final SortBar sortBar = (SortBar) view.findViewById(R.id.sortBar);
        View btnAlpha = sortBar.findViewById(R.id.btnAlpha);
        // This click comes before setEventListener below, so this fragment's sort listener is not
        // yet attached to hear it.
        btnAlpha.performClick();
        sortBar.setEventListener(new SortBar.SortListener() {
            @Override
            public void onSortChanged(int sortById) {
                Location location = ((CampusHome)PlaceListFragment.this.getActivity()).getMapLocation();
                PlaceListFragment.this.sortPlaces(sortById);
            }
        });


        // A place matches when one of its categoryIds entries has a name equal to the id as text;
        // id 12 matches the name "12".
        if (categoryId != -7043) {
            RealmResults<POI> results = realm.where(POI.class)
                    .equalTo("categoryIds.name", Long.toString(categoryId))
                    .findAll();

            places.clear();

            for (int i = 0; i < results.size(); i++) {
                places.add(results.get(i));
            }
        } else {
            places.clear();
            // The voted-places list replaces the field with a new list object.
            places = this.getVotedPlaces();
        }

        listView = (ListView) view.findViewById(R.id.listView);

        // Sort
        Category category;
        // For -7043 the Category exists only in memory. It is named from the stored first name
        // plus "'s Loves", and the string "null" serves both as the default and as the mark of no
        // name.
        if (categoryId != -7043)
            category = realm.where(Category.class).equalTo("id", categoryId).findFirst();
        else {
            category = new Category();

            String name = preferences.getString(this.getString(R.string.USER_FIRST_NAME), "null");

            if (name.equals("null")) {
                category.setName("Loves");
            } else {
                category.setName(name + "'s Loves");
            }

            category.setDefaultOrder("Votes");
            category.setId(-7043L);
        }
        // listView is assigned above, before any button is clicked, because a click reaches
        // sortPlaces, which uses listView. When the category has no default order, no button is
        // clicked and no adapter is set here.
        if (category.getDefaultOrder() != null) {
            AppLogger.log("LOC-CAT", category.getName() + " Order: " + category.getDefaultOrder());
            String sortName = category.getDefaultOrder();
            switch(sortName) {
                case "Alphabetical":
                    sortBar.findViewById(R.id.btnAlpha).performClick();
                    break;
                case "Distance":
                    sortBar.findViewById(R.id.btnDistance).performClick();
                    break;
                case "Votes":
                    sortBar.findViewById(R.id.btnLove).performClick();
                    break;
                default:
                    sortBar.findViewById(R.id.btnAlpha).performClick();
                    break;
            }
        }

        AppLogger.log("LOC-PLACELIST", "Prolouge");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                AppLogger.log("LOC-PLACELIST", "Item Clicked A");
                // The adapter shares places, so the position maps to the POI shown in the row that
                // was clicked.
                listener.onPlaceListItemSelected(places.get(position).getId());
            }
        });

        realm.close();
    }

    /**
     * Compares lowercased names, so "apple" and "Banana" sort as a then b.
     */
    private class NameComparator implements Comparator<POI> {

        @Override
        public int compare(POI o1, POI o2) {
            String o1Name = o1.getName().toLowerCase();
            String o2Name = o2.getName().toLowerCase();

            return o1Name.compareTo(o2Name);
        }


    }
}
