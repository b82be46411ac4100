/*
 * Keeps the three views of one category_selector row, found once by id, so CategoryAdapter can set
 * the name, thumbnail and spinner without searching the row again.
 */
package com.valtevo.lostoncampus;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

public class CategorySelectorHolder {

    private TextView nameView;
    private NetworkImageView thumbnail;
    private ProgressBar spinner;
    private boolean selected;

    /**
     * findViewById returns null for any id the inflated layout lacks, and the getters then hand
     * back that null.
     */
    public CategorySelectorHolder(View row) {
        nameView = (TextView) row.findViewById(R.id.txtCategorySelectorName);
        thumbnail = (NetworkImageView) row.findViewById(R.id.nImgCatSelector);
        spinner = (ProgressBar) row.findViewById(R.id.pgrCatSelectorSpinner);
    }

    public ProgressBar getSpinner() {
        return spinner;
    }

    public TextView getNameView() {
        return nameView;
    }
    public NetworkImageView getThumbnail() {
        return thumbnail;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
