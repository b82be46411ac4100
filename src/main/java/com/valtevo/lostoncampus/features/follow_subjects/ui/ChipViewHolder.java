/*
 * Holds one chip view. It gives the label its font and a trailing close icon, and reports taps on
 * the label to a ChipRemoveListener. The font is loaded from assets each time a holder is created.
 */
package com.valtevo.lostoncampus.features.follow_subjects.ui;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtevo.lostoncampus.R;

public class ChipViewHolder extends RecyclerView.ViewHolder {

    private TextView label;

    public ChipViewHolder(View itemView, ChipRemoveListener listener, AssetManager assets) {
        super(itemView);

        label = (TextView) itemView.findViewById(R.id.textViewSubjectChip);
        label.setTypeface(Typeface.createFromAsset(assets, "fonts/Gotham-Light.ttf"));
        // The close icon sits at the end, in the right-hand compound drawable slot.
        label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.close_small, 0);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position when the tap happens, so the right row is reported even after
                // the holder has been rebound to another position.
                listener.onChipRemoved(getAdapterPosition());
            }
        });
    }

    public void setLabel(String labelText) {
        label.setText(labelText);
    }

}
