/*
 * Shows the supported campuses and lets the user pick one after a confirmation dialog. When the
 * CampusHome host knows its map location, the list is sorted nearest first. The host context must
 * implement CampusSelectionListener, which onAttach checks. After the user confirms, the chosen
 * campus and the raw campus-type argument go to the listener and the activity is sent back. The
 * campus-type argument, set by newInstance and read in onCreate, decides which stored preference
 * supplies the ticked campus. In "uzoo" mode it also makes tapping the ticked campus do nothing. A
 * screen-view analytics event is sent on each resume.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.features.campus_home.CampusHome;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CampusListFragment extends androidx.fragment.app.Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "campus_type";
    /**
     * Bundle key under which newInstance stores extraParam.
     */
    private static final String ARG_PARAM2 = "param2";


    /**
     * Read from the arguments in onCreate. Its equals calls in confirmCampusSelection,
     * onViewCreated and the item click handler need newInstance to have supplied a non-null value.
     */
    private String campusType;
    private String extraParam;
    private Typeface lightTypeface;

    //Listeners
    private CampusSelectionListener campusListener;


    private SharedPreferences prefs;
    /**
     * First loaded from USER_CAMPUS in onCreate, then replaced in onViewCreated according to
     * campusType.
     */
    private int selectedCampusId;

    //Analytics Components
    private FirebaseAnalytics analytics;
    /**
     * Stays null, like analytics, when the application cast in onCreate fails. onResume then
     * swallows the resulting exception.
     */
    private String screenName;



    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment CampusListFragment.
     */
    public static CampusListFragment newInstance(String campusType, String extraParam) {
        // The values go into the arguments Bundle rather than fields, so onCreate can read them
        // back after the framework re-creates the fragment.
        CampusListFragment fragment = new CampusListFragment();
        Bundle args = new Bundle();

        args.putString(ARG_PARAM1, campusType);
        args.putString(ARG_PARAM2, extraParam);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds and shows a yes/no dialog. Only the YES button hands the campus to the listener.
     */
    public void confirmCampusSelection(Campus campus){
        androidx.appcompat.app.AlertDialog.Builder dlgBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        dlgBuilder.setTitle("Set Campus?");

        // The local label shadows the field. A field value of "uzoo" or "map" is used as is, and
        // any other value shows "main", so "home" gives "...as your main campus?".
        String campusType = "main";
        if(this.campusType.equals("uzoo")){
            campusType = "uzoo";
        }else if (this.campusType.equals("map")){
            campusType = "map";
        }

        // Campuses without LOC support get an extra sentence warning that they are not supported.
        if(campus.isHasLOC()){
            dlgBuilder.setMessage("Set " + campus.getInstitution().getShortName() + ", "+  campus.getName() + " as your " + campusType+ " campus?");
        }else{
            dlgBuilder.setMessage("Set " + campus.getInstitution().getShortName() + ", "+  campus.getName() + " as your " + campusType+ " campus? Please note that this campus is not currently supported by Lost On Campus.");
        }



        dlgBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is null after onDetach. In that case the selection is dropped and
                // only the dialog is dismissed.
                if(campusListener != null && campus != null){
                    // Passes the field value, not the dialog label, so the listener receives the
                    // raw argument, for example "home" rather than "main".
                    campusListener.onCampusSelected(campus, CampusListFragment.this.campusType);
                    getActivity().onBackPressed();
                }

                dialog.dismiss();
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


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast with an exception when the host cannot receive selections. This means
        // campusListener is non-null while attached.
        if (context instanceof CampusSelectionListener) {
            campusListener = (CampusSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCampusListInteractionListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            campusType  = getArguments().getString(ARG_PARAM1);
            extraParam = getArguments().getString(ARG_PARAM2);
        }

        lightTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Light.ttf");

        prefs = getContext().getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);

        // -1 when no campus has been stored.
        selectedCampusId = prefs.getInt(getString(R.string.USER_CAMPUS), -1);

        //Analytics
        try{
            // If the application is not a LocApplication, the cast throws and the exception is
            // swallowed, leaving analytics and screenName null.
            LocApplication app = (LocApplication)getActivity().getApplication();

            analytics = app.getAnalytics();

            screenName = "Campus List";
        }catch(Exception e){

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_campus_list, container, false);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the dialog callback cannot call back into an activity the fragment has left.
        campusListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        //Analytics
        try{
            // When analytics is null, the resulting NullPointerException is caught and this screen
            // view is simply not logged.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            analytics.logEvent("screen_view", bundle);
        }catch(Exception e){

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listViewCampuses = (ListView) view.findViewById(R.id.listViewCampuses);

        Realm realm = Realm.getDefaultInstance();

        realm.getConfiguration();
        // Splits campuses on the hasLOC flag. Only the supported list feeds the adapter below.
        RealmResults<Campus> campuses = realm.where(Campus.class).equalTo("hasLOC", true).findAll();
        RealmResults<Campus> unsupportedCampuses = realm.where(Campus.class).equalTo("hasLOC", false).findAll();
        realm.close();



        view.findViewById(R.id.toolbarCampusList);
        TextView toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        ImageView imgSettings = (ImageView) view.findViewById(R.id.toolbar_settings_img);

        if(imgSettings != null)
            imgSettings.setVisibility(View.GONE);

        toolbar.setNavigationIcon(R.drawable.ic_back_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        toolbarTitle.setTypeface(lightTypeface);
        toolbarTitle.setText("Choose your campus!");

        // Copied into ArrayLists because Collections.sort must rearrange the list, which the Realm
        // query results do not allow.
        final List<Campus> supportedItems = new ArrayList<Campus>();
        for(int i = 0; i < campuses.size(); i++){
            Campus campus = campuses.get(i);

            supportedItems.add(campus);
        }

        List<Campus> unsupportedItems = new ArrayList<Campus>();
        for(int i = 0; i < unsupportedCampuses.size(); i++){
            Campus campus = unsupportedCampuses.get(i);

            unsupportedItems.add(campus);
        }

        // The host activity must be a CampusHome, or this cast throws. A null location leaves both
        // lists in Realm query order.
        Location location = ((CampusHome)getActivity()).getMapLocation();

        if(location != null){

            Collections.sort(supportedItems, new CampusDistanceComparator(new LatLng(location.getLatitude(), location.getLongitude())));

            Collections.sort(unsupportedItems, new CampusDistanceComparator(new LatLng(location.getLatitude(), location.getLongitude())));

        }

        // "map" ticks the campus stored under USER_CAMPUS and "uzoo" ticks the one under
        // uzoo_selected_campus. Any other type keeps the value loaded in onCreate.
        if(campusType.equals("map")) {
            selectedCampusId = prefs.getInt(getString(R.string.USER_CAMPUS), -1);
        }else if (campusType.equals("uzoo")){
            selectedCampusId = prefs.getInt(getString(R.string.uzoo_selected_campus), -1);
        }


        // The resource argument 1 only goes to the ArrayAdapter constructor.
        // CampusListAdapter.getView inflates its own row layout.
        CampusListAdapter adapter = new CampusListAdapter(
                getActivity().getApplication().getApplicationContext(),
                1,
                supportedItems,
                selectedCampusId
        );



        listViewCampuses.setAdapter(adapter);


        listViewCampuses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes supportedItems, the same sorted list the adapter was
                // built from, so positions match the rows shown.
                Campus campus = supportedItems.get(position);

                if(campusType.equals("uzoo") && campus.getId() == selectedCampusId){
                    //Don't let user re-select their selected 'My campus'
                    return;
                }else{
                    confirmCampusSelection(campus);
                }
            }
        });

    }

    /**
     * Implemented by the host activity. Receives the confirmed campus and the fragment's
     * campus-type argument.
     */
    public interface CampusSelectionListener {

        void onCampusSelected(Campus campus, String type);
    }
}
