/*
 * Builds one ListView row per campus. Each row shows the institution abbreviation in a medium
 * typeface, the campus name in a light typeface, and a tick only beside the campus whose id equals
 * the selected id given at construction. Every getView call inflates a fresh row from the campus
 * list passed in.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtevo.lostoncampus.Database.Models.Campus.Campus;

import java.util.List;

public class CampusListAdapter extends ArrayAdapter {
    private final Context context;
    private final List<Campus> campuses;
    /**
     * Campus id stored under USER_CAMPUS in shared preferences, or -1 when none has been saved.
     */
    private int savedCampusId;
    /**
     * The row whose campus id equals this value shows the tick. With -1, no row is ticked unless
     * some campus has id -1.
     */
    private int selectedId;

    private Typeface mediumTypeface;
    private Typeface lightTypeface;


    /**
     * The objects list must hold Campus items, because getView reads them back through the
     * campuses field as Campus.
     */
    public CampusListAdapter(Context context, int resource, List objects, int selectedCampusId) {
        super(context, resource, objects);
        this.context = context;
        this.campuses = objects;

        savedCampusId = context.getSharedPreferences(context.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE).getInt(context.getString(R.string.USER_CAMPUS), -1);
        selectedId = selectedCampusId;

        // Both typefaces are loaded from assets once per adapter instead of once per row.
        mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Medium.ttf");
        lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Light.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every call builds a new row and no state carries over from a
        // recycled view.
        View rowView = inflater.inflate(R.layout.campus_selector, parent, false);

        Campus campus = campuses.get(position);
        TextView school = (TextView) rowView.findViewById(R.id.txtCampusName);
        TextView campusName = (TextView) rowView.findViewById(R.id.txtCampusLocation);
        ImageView tickIcon = (ImageView) rowView.findViewById(R.id.imgCampusSelected);

        school.setTypeface(mediumTypeface);
        school.setText(campus.getInstitution().getAbbreviation());

        // Only campuses without LOC support get black text. Supported campuses keep the text
        // colour set in the row layout.
        if(! campus.isHasLOC()){
            school.setTextColor(Color.BLACK);
        }

        campusName.setTypeface(lightTypeface);
        campusName.setText(campus.getName());

        if(campus.getId() != selectedId){
            tickIcon.setVisibility(View.GONE);
        }else{
            tickIcon.setVisibility(View.VISIBLE);
        }

        return rowView;
    }
}
