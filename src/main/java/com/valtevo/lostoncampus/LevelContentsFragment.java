package com.valtevo.lostoncampus;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.Database.Models.Category;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.poiLevel;
import com.valtevo.lostoncampus.list.ListItem;
import com.valtevo.lostoncampus.list.PoiListItem;
import com.valtevo.lostoncampus.list.CategoryListItem;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LevelContentsFragment.OnLevelContentsInteraction} interface
 * to handle interaction events.
 * Use the {@link LevelContentsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LevelContentsFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM2 = "param2";

    private int level;
    private String extraArgument;
    private OnLevelContentsInteraction listener;

    private FirebaseAnalytics analytics;
    private String screenName;

    private Realm realm;

    public LevelContentsFragment() {
        // Required empty public constructor
    }

    private PoiListItem createPoiItem(POI poi) {
        return new PoiListItem(poi);
    }

    private CategoryListItem createCategoryItem(int catId) {
        Category foundCategory =  realm.where(Category.class).equalTo("id", catId).findFirst();
        return new CategoryListItem(foundCategory);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param level Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LevelContentsFragment.
     */
    public static LevelContentsFragment newInstance(int level, String param2) {
        LevelContentsFragment fragment = new LevelContentsFragment();
        Bundle args = new Bundle();
        args.putInt("level", level);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement OnLevelContentsInteraction; otherwise attaching throws.
        if (context instanceof OnLevelContentsInteraction) {
            listener = (OnLevelContentsInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnLevelContentsInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, level stays 0 and extraArgument stays null.
            level = getArguments().getInt("level");
            extraArgument = getArguments().getString(ARG_PARAM2);
        }

        // Opened here and closed in onDetach. Every Realm query in this fragment runs between
        // those two calls.
        realm  = Realm.getDefaultInstance();

        try {
            // Failures are swallowed. analytics and screenName may then stay null, and the
            // screen-view logging in onResume is skipped by its own catch.
            analytics = ((LocApplication) getActivity().getApplication()).getAnalytics();
            screenName = "Categories";
        } catch (Exception ex) { }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_level_contents, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;

        if (realm != null) {
            realm.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
        catch (Exception ex){}
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A poiLevel with this id must exist, because its full name is read without a null check.
        poiLevel foundLevel = realm.where(poiLevel.class).equalTo("id", level).findFirst();
        ((TextView)view.findViewById(R.id.toolbar_title)).setText(foundLevel.getFullName());

        Toolbar myToolbar = (Toolbar) view.findViewById(R.id.toolbar);

        ImageView imgSettings = (ImageView) view.findViewById(R.id.toolbar_settings_img);
        if (imgSettings != null) {
            imgSettings.setVisibility(View.GONE);
        }


        myToolbar.setNavigationIcon(R.drawable.ic_back_24dp);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        RealmResults<POI> poiRealmList = realm.where(POI.class).equalTo("levelId", level).findAll();
        // Copied into a plain ArrayList so that Collections.sort can reorder it.
        List<POI> poiList= new ArrayList<>();
        for (POI poi : poiRealmList)
        {
            poiList.add(poi);
        }

        // Sort by category ID
        Collections.sort(poiList, new CategoryComparator());

        List<ListItem> items = new ArrayList<>();
        // -1 is a sentinel that no real category id is expected to match, so the first POI always
        // opens a header.
        int currentCategoryId = -1;

        for (POI poi : poiList) {
            // Only the first category id counts. Each POI must have at least one, or get(0)
            // throws.
            int newCategoryId = poi.getCategoryIds().get(0).getValue();
            if (newCategoryId != currentCategoryId) {
                // This is a new category and should be displayed in the list as a new header
                items.add(createCategoryItem(newCategoryId));
                currentCategoryId = newCategoryId;
            }
            items.add(createPoiItem(poi));
        }

        final ListView listView = (ListView) view.findViewById(R.id.listViewLevelContents);

        LevelContentsAdapter adapter = new LevelContentsAdapter(getContext(), 1, items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                ListItem item = (ListItem) listView.getItemAtPosition(position);
                // Rows whose isCategory() returns false are treated as PoiListItem.
                // LevelContentsAdapter.getView uses the same test, so the two must change
                // together.
                if (!item.isCategory()) {

                    // A point of interest was clicked
                    PoiListItem poiItem = (PoiListItem) item;
                    long poiId = poiItem.getPoi().getId();

                    listener.onPoiSelected(poiId);
                } else {
                    // Header was clicked - do nothing
                }
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnLevelContentsInteraction {
        void onPoiSelected(long poiId);
    }

    /**
     * Orders POIs ascending by first category id. Collections.sort is stable, so POIs in one
     * category keep their Realm result order.
     */
    private class CategoryComparator implements Comparator<POI> {


        @Override
        public boolean equals(Object obj) {
            return false;
        }

        @Override
        public int compare(POI poi, POI poi1) {

            // Uses comparisons rather than subtraction, so extreme ids cannot overflow the result.
            if ( poi.getCategoryIds().get(0).getValue() > poi1.getCategoryIds().get(0).getValue() ) {
                return 1;
            }

            if ( poi1.getCategoryIds().get(0).getValue() > poi.getCategoryIds().get(0).getValue()) {
                return -1;
            }

            return 0;
        }
    }
}
