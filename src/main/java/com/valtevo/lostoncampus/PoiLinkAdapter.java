/*
 * Adapts a list of poiLink objects to underlined, Gotham-Book rows for a ListView, showing only
 * each link's name. Rows are recycled: a ViewHolder kept in the row's tag saves the name TextView
 * lookup on reuse.
 */
package com.valtevo.lostoncampus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtevo.lostoncampus.Database.Models.PointOfInterest.poiLink;

import java.util.List;

public class PoiLinkAdapter extends ArrayAdapter {
    private Context context;
    private List<poiLink> links;

    private Typeface typeface;

    public PoiLinkAdapter(Context context, int resource, List links) {
        // The resource id passed to the base class is not used for rows; getView always inflates
        // link_selector itself.
        super(context, resource, links);

        this.links = links;
        this.context = context;

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Book.ttf");
    }

    private class ViewHolder {
        public TextView nameView;

        public ViewHolder(View v) {
            this.nameView = v.findViewById(R.id.textViewLinkName);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Check if an existing view is being reused, otherwise inflate the view

        ViewHolder holder;
        if (convertView == null) {
            // The context must be an Activity for this cast to succeed.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.link_selector, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        poiLink link = links.get(position);

        holder.nameView.setTypeface(typeface);

        // OR-ing the underline flag keeps the other paint flags, and repeating it on a recycled
        // row changes nothing.
        holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // A null name sets empty text so a recycled row does not keep the previous link's name.
        if(link.getName() != null)
            holder.nameView.setText(link.getName());
        else
            holder.nameView.setText("");

        return convertView;
    }
}
