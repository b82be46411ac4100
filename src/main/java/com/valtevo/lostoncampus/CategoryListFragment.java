/*
 * Shows a list of the Realm categories that have at least one point of interest, sorted by their
 * "order" field. When a place vote exists, a built-in "Loves" entry is put first. The host
 * activity must implement CategoryListener: onAttach keeps it, onCreateView reports that the list
 * is ready, and item clicks go through onCategoryClicked to onCategorySelected. The Realm instance
 * is opened in onCreate, used by hasPlaceVotes and onViewCreated, and closed in onDetach.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.Database.Models.Category;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.Database.Models.Vote;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

import com.valtevo.lostoncampus.logging.AppLogger;

/**
 * A simple {Fragment} subclass.
 * This {fragment} serves as the List for Categories.
 */
public class CategoryListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "LOC-CATLIST";
    private Realm realm;

    // VARIABLES
    private String argOne;
    private String argTwo;
    private CategoryListener listener;
    private FirebaseAnalytics analytics; private String screenName;
    private SharedPreferences prefs;

    /**
     * Scans every vote and returns true at the first one whose id matches a stored POI and whose
     * type is the text App\Place (the Java literal holds a single backslash). It returns false
     * when there are no votes or none match.
     */
    public boolean hasPlaceVotes(){
       RealmResults<Vote> votes =  realm.where(Vote.class).findAll();

        for(int i = 0; i < votes.size(); i++) {
            POI place = realm.where(POI.class).equalTo("id", votes.get(i).getId()).findFirst();
            if (place != null) {
                if (votes.get(i).getVoteType() != null && votes.get(i).getVoteType().equals("App\\Place")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clicks are passed on only while a listener is attached (it is cleared in onDetach) and the
     * id is not -1. The synthetic Loves id of -7043 passes this check.
     */
    public void onCategoryClicked(long id){
        if(listener != null)
          if(id != -1) {
              listener.onCategorySelected(id);
              AppLogger.log(TAG, "Item Clicked B");
          }
    }

    public CategoryListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement CategoryListener fails at attach time, so later code can
        // call the listener without a type check.
        if (context instanceof CategoryListener) {
            listener = (CategoryListener) context;
            AppLogger.log(TAG, "Attached");
        } else {
            throw new RuntimeException(context.toString() + " must implement OnPlaceListListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argOne = getArguments().getString(ARG_PARAM1);
            argTwo = getArguments().getString(ARG_PARAM2);
        }
        AppLogger.log(TAG, "Created");
        // FIREBASE  ANALYTICS
        try {
            // Any exception in this lookup is swallowed, which leaves analytics and screenName
            // unset.
            analytics = ((LocApplication)getActivity().getApplication()).getAnalytics();
            screenName = "Categories";
        } catch(Exception e){ }

        // The Realm opened here must stay open until onDetach, because the queries in
        // onViewCreated and hasPlaceVotes use it.
        this.prefs = getContext().getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
        this.realm = Realm.getDefaultInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Runs before the layout is inflated, so the host is notified before the list has any
        // rows.
        listener.onCategoryListReady();

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_category_list2, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(realm != null)
            realm.close();
        this.listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        //FIREBASE
        Bundle bundle = new Bundle();
        // Logs a screen-view event each time the fragment resumes, using the "Categories" name set
        // in onCreate.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        RealmResults<Category> categories = realm.where(Category.class).findAll()
                                    .sort("order", Sort.ASCENDING);


        ArrayList<Category> readyCategories = new ArrayList<>(); // put the categories with actual {POI}s here
        for(Category category: categories) {
            // POIs link to categories through the category id held as text, so id 12 is matched
            // against "12". Only categories with a match are kept, and they stay in the sorted
            // order.
            POI poi = realm.where(POI.class)
                    .equalTo("categoryIds.name", Long.toString(category.getId())).findFirst();
            if(poi != null) {
                readyCategories.add(category);
            }
        }

        Vote vote = realm.where(Vote.class).findFirst();
        if(hasPlaceVotes()) {
            // add loves option
            Category lovesCategory = new Category();
            // The literal "null" is the fallback when no first name is stored, which gives
            // "Loves". A stored name such as "Sam" gives "Sam's Loves".
            String userFirstName = prefs.getString(getString(R.string.USER_FIRST_NAME),"null");
            if(userFirstName.equals("null")){
                lovesCategory.setName("Loves");
            } else{
                lovesCategory.setName(userFirstName+"'s Loves");
            }
            lovesCategory.setDefaultOrder("Votes");
            // The Loves entry is created here and not saved to Realm. It is inserted at index 0,
            // so it always heads the list.
            lovesCategory.setId(-7043);
            readyCategories.add(0, lovesCategory);
        }


        ListView listView = (ListView) view.findViewById(R.id.listCategories);
        AppLogger.log(TAG, "Item Clicked Prologue");
        // This count covers every category, including those later filtered out.
        AppLogger.log(TAG, "Items: "+categories.size());

        //CATEGORY ITEMS
        listView.setAdapter(new CategoryAdapter(getActivity().getApplication().getApplicationContext(), 1, readyCategories));
        PlaceListFragment.fitHeightToRows(listView);

        //CATEGORY ITEM CLICK
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps into readyCategories, so a tap on the first row gives -7043
                // whenever the Loves entry was added.
                Category category = (Category) listView.getItemAtPosition(position);
                AppLogger.log(TAG, "Item Clicked A");
                onCategoryClicked(category.getId());
            }
        });
    }


    /**
     * onCategoryListReady is called from onCreateView, and onCategorySelected is called on a valid
     * item click.
     */
    public interface CategoryListener {
        public void onCategorySelected(long id);
        public void onCategoryListReady();
    }
}
