/*
 * A RelativeLayout that lists a place's levels in a ListView sized to show every row. bindLevels
 * sorts the POI's levels by their "order" field, copies them into an ArrayList, sets the list's
 * height from the row count and hands the rows to a LevelSelectorAdapter. getLevelList returns
 * that same ListView so callers can work with it after binding.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.poiLevel;

import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class PlaceInformationLevelsView extends RelativeLayout {

    private Context context;
    private View rootView;

    public PlaceInformationLevelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = inflate(context, R.layout.place_information_levels_view, this);
        this.context = context;
    }

    /**
     * poi and its level list must be non-null; an empty list still gets the 30 dp extra height and
     * an empty adapter.
     */
    public void bindLevels(POI poi) {
        // Generate the items to pass
        RealmList<poiLevel> levels = poi.getLevels();
        // sort() returns a new sorted collection; the list itself is left unchanged
        RealmResults<poiLevel> sortedLevels = levels.sort("order", Sort.ASCENDING);
        ArrayList<poiLevel> levelArrayList = new ArrayList<poiLevel>();
        for (poiLevel level : sortedLevels) {
            levelArrayList.add(level);
        }

        int listSize = levelArrayList.size();

        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts dp to pixels, with +0.5f rounding to the nearest pixel: at density 2.0, 50 dp
        // is 100 px and 30 dp is 60 px, so three levels give 360 px.
        int heightPerItem = (int) (50 * scale + 0.5f);
        int heightToAppend = (int) (30 * scale + 0.5f);
        int height = (listSize * heightPerItem) + heightToAppend;

        // Set the new list's height exactly
        ListView listView = (ListView) rootView.findViewById(R.id.listPlaceInformationLevels);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The height is worked out as if each row were 50 dp tall.
        params.height = height;

        // Tell the system to update the layout
        listView.setLayoutParams(params);
        listView.requestLayout();

        // Make a new array adapter and put it in the new list
        LevelSelectorAdapter adapter = new LevelSelectorAdapter(this.context, 1, levelArrayList);
        listView.setAdapter(adapter);
    }

    /**
     * rootView is this view, since inflate with this as root returns the root.
     */
    public View getView() {
        return rootView;
    }

    public ListView getLevelList() {
        return (ListView) rootView.findViewById(R.id.listPlaceInformationLevels);
    }

}
