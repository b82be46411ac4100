/*
 * Shows a list of campuses as rows with two text lines: the institution's short name on top and
 * the campus name below. The constructor loads the medium and light font assets once. getView
 * reuses recycled rows through a view holder kept in each row's tag, so a row looks up its two
 * TextViews only when it is first inflated. Campuses whose isHasLOC() is true get their name in
 * the orange color, and all others get black.
 */
package com.valtevo.lostoncampus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtevo.lostoncampus.Database.Models.Campus.Campus;

import java.util.List;

public class CampusArrayAdapter extends ArrayAdapter {

    private final Context context;
    private final List<Campus> campuses;
    private Typeface lightTypeface;
    private Typeface mediumTypeface;


    public CampusArrayAdapter(Context context, int textViewResourceId, List campuses) {
        super(context, textViewResourceId, campuses);
        this.campuses = campuses;
        this.context = context;

        // Fonts are read from assets once here rather than in getView, which runs for every
        // visible row each time the list scrolls.
        mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Medium.ttf");
        lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Light.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CampusViewHolder campusHolder;
        if (convertView == null) {
            // The cast requires that the adapter be built with an Activity context; any other kind
            // of context throws ClassCastException here when the first row is inflated.
            Activity activity = (Activity) context;
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.intro_campus_selector, parent, false);
            campusHolder = new CampusViewHolder(convertView);
            convertView.setTag(campusHolder);
        } else {
            campusHolder = (CampusViewHolder) convertView.getTag();
        }

        Campus campusItem = campuses.get(position);

        // Set the coloring of the text within the cell
        if (campusItem.isHasLOC()) {
            // Both branches set a color, so a recycled row never keeps the previous campus's
            // color.
            campusHolder.nameView.setTextColor(context.getResources().getColor(R.color.colorLOCOrange));
        }
        else {
            campusHolder.nameView.setTextColor(context.getResources().getColor(R.color.colorBlack));
        }

        campusHolder.nameView.setTypeface(mediumTypeface);
        campusHolder.nameView.setText(campusItem.getInstitution().getShortName());

        campusHolder.locationView.setTypeface(lightTypeface);
        campusHolder.locationView.setText(campusItem.getName());

        return convertView;
    }

    static class CampusViewHolder {
        public TextView nameView;
        public TextView locationView;

        public CampusViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.txtIntroCampusListName);
            locationView = (TextView) view.findViewById(R.id.txtIntroCampusListLocation);
        }
    }
}
