/*
 * Shows the intro page where the user picks a campus from the campuses stored in Realm. onCreate
 * opens the Realm, preferences and location engine; onViewCreated loads the campuses flagged
 * hasLOC into one list and the rest into another. updateCampusList, run on each onResume, sorts
 * both lists with CampusDistanceComparator around the last known position and puts the hasLOC list
 * in the ListView. Tapping a row hands that Campus to the host activity through
 * CampusListListener, which onAttach requires. The Realm opened in onCreate is closed in onDetach,
 * so queries only work between the two.
 */
package com.valtevo.lostoncampus.Introduction;

import timber.log.Timber;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.valtevo.lostoncampus.CampusArrayAdapter;
import com.valtevo.lostoncampus.CampusDistanceComparator;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.R;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link CampusListFragment.CampusListListener} interface
 * to handle interaction events.
 * Use the {@link CampusListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CampusListFragment extends Fragment implements IntroPage {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArgument;
    private String secondArgument;

    /**
     * Host activity cast in onAttach and set to null in onDetach, which is why the click handler
     * checks it before use.
     */
    private CampusListListener listener;

    /**
     * Opened in onCreate from the PREFS_NAME file; isSelectionMade reads the chosen campus id from
     * it.
     */
    private SharedPreferences prefs;

    /**
     * Fetched from Mapbox in onCreate and again at the top of each updateCampusList call; it may
     * be null, which updateCampusList checks.
     */
    private LocationEngine locationEngine;

    public CampusListFragment() {
        // Required empty public constructor
    }

    /**
     * Assigned in onViewCreated and null until then; updateCampusList does nothing while it is
     * null.
     */
    private ListView listView;

    private Realm realm;

    /**
     * Filled once per view creation; updateCampusList sorts these lists in place, so their stored
     * order follows the latest known position.
     */
    private ArrayList<Campus> campusesWithLocation;
    private ArrayList<Campus> campusesWithoutLocation;

    /**
     * Both fine and coarse location must be granted; either one alone makes this false and skips
     * all distance sorting.
     */
    private boolean hasLocationAccess()
    {
        return ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CampusListFragment.
     */
    public static CampusListFragment newInstance(String param1, String param2) {
        CampusListFragment fragment = new CampusListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isSelectionMade() {
        // -1 is the default when no campus id is stored, so any stored value, including 0, counts
        // as a selection.
        if(prefs.getInt(getString(R.string.USER_CAMPUS), -1) != -1)
        {
            return true;
        }

        return false;
    }

    public ArrayList<Campus> getCampusesWithLocation()
    {
        // The query result is copied into a new ArrayList below so Collections.sort can reorder a
        // plain list; which campuses the list holds is fixed when this runs.
        RealmResults<Campus> campusesLOC = realm.where(Campus.class).equalTo("hasLOC", Boolean.TRUE).findAll();

        ArrayList<Campus> locCampuses = new ArrayList<>();

        for(int i = 0; i < campusesLOC.size(); i++)
        {
            locCampuses.add(campusesLOC.get(i));
        }

        // Without permission, or when the engine has no last location, the list keeps the order
        // the query returned.
        if(hasLocationAccess()) {
            Location myLoc = locationEngine.getLastLocation();

            if (myLoc != null) {
                Collections.sort(locCampuses, new CampusDistanceComparator(new LatLng(myLoc.getLatitude(), myLoc.getLongitude())));
            }
        }

        return locCampuses;
    }

    public ArrayList<Campus> getCampusesWithoutLocation()
    {
        // Same steps as getCampusesWithLocation, but for campuses whose hasLOC is false.
        RealmResults<Campus> campusesLOC = realm.where(Campus.class).equalTo("hasLOC", Boolean.FALSE).findAll();

        ArrayList<Campus> nonlocCampuses = new ArrayList<>();

        for(int i = 0; i < campusesLOC.size(); i++)
        {
            nonlocCampuses.add(campusesLOC.get(i));
        }

        if(hasLocationAccess()) {
            Location myLoc = locationEngine.getLastLocation();

            if (myLoc != null) {
                Collections.sort(nonlocCampuses, new CampusDistanceComparator(new LatLng(myLoc.getLatitude(), myLoc.getLongitude())));
            }
        }

        return nonlocCampuses;
    }

    public void updateCampusList()
    {
        // Refetched on every call, so an engine that was null in onCreate can still be picked up
        // on a later onResume.
        locationEngine = Mapbox.getLocationEngine();

        if(listView != null) {

            // With no engine the adapter is never set and the list stays empty.
            if (locationEngine != null) {
                if (hasLocationAccess()) {
                    Location myLoc = locationEngine.getLastLocation();

                    // Both lists are sorted, but only campusesWithLocation is given to the adapter
                    // below.
                    if (myLoc != null) {
                        Collections.sort(campusesWithLocation, new CampusDistanceComparator(new LatLng(myLoc.getLatitude(), myLoc.getLongitude())));
                        Collections.sort(campusesWithoutLocation, new CampusDistanceComparator(new LatLng(myLoc.getLatitude(), myLoc.getLongitude())));
                    }

                    // A new adapter is built on each call so the ListView shows the current order.
                    listView.setAdapter(new CampusArrayAdapter(getActivity(), 1, campusesWithLocation));
                } else {
                    // Reached when location permission is missing; the list is shown in its stored
                    // order.
                    Timber.d("LOC-INTRO", "myLoc is null");
                    listView.setAdapter(new CampusArrayAdapter(getActivity(), 1, campusesWithLocation));
                }
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement CampusListListener; otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof CampusListListener) {
            listener = (CampusListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnIntroCampusListInteractionListener");
        }

        Timber.d("LOC-INTRO", "Campus list: onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArgument = getArguments().getString(ARG_PARAM1);
            secondArgument = getArguments().getString(ARG_PARAM2);
        }

        prefs = getContext().getSharedPreferences(
                getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);

        locationEngine = Mapbox.getLocationEngine();

        // Owned by this fragment and closed in onDetach; both query methods depend on it being
        // open.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_intro_campus_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if(realm != null)
        {
            // Pairs with the getDefaultInstance call in onCreate.
            realm.close();
        }

        listener = null;
    }

    @Override
    public void proceed() {
        //Do nothing
    }

    @Override
    public String getTitle() {
        return "Introduction - Campus List";
    }

    @Override
    public void attemptForward() {
        //Do nothing
    }

    @Override
    public void onPageVisible() {
        //Do nothing
    }

    @Override
    public boolean isNextEnabled() {
        // Next is never blocked on this page, even before a campus is chosen.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("LOC-INTRO", "Campus list: onResume");
        updateCampusList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View intro = view.findViewById(R.id.titleIntroCampusList);
        TextView title = intro.findViewById(R.id.textViewIntroTitle);
        TextView caption = intro.findViewById(R.id.textViewIntroCaption);
        ImageView panda = intro.findViewById(R.id.imgIntroPanda);

        caption.setVisibility(View.GONE);
        title.setText("Which campus?");
        panda.setImageResource(R.drawable.panda_one_foot_vector);

        // Both lists are loaded here, after onCreate has opened the Realm.
        campusesWithLocation = getCampusesWithLocation();
        campusesWithoutLocation = getCampusesWithoutLocation();

        // listView is not yet assigned at this point, so this call only refreshes locationEngine;
        // the adapter is first set when onResume runs updateCampusList.
        updateCampusList();

        listView = view.findViewById(R.id.listViewIntroCampus);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (listener != null) {
                    // The row is read back from the adapter, so position i indexes the list the
                    // adapter was built with, campusesWithLocation.
                    listener.onCampusSelected((Campus) listView.getAdapter().getItem(i));
                }
            }
        });

        // Both callbacks are empty, so position updates do not re-sort the list; sorting happens
        // only in updateCampusList.
        locationEngine.addLocationEngineListener(new LocationEngineListener() {
            @Override
            public void onConnected() {

            }

            @Override
            public void onLocationChanged(Location location) {

            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface CampusListListener {
        void onCampusSelected(Campus camp);
    }
}
