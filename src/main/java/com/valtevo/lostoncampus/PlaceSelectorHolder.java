/*
 * Keeps the views of one place row, found once by id, so PlaceAdapter can refill a recycled row
 * without searching it again. It also holds two flags for the changes loadThumbnail makes to the
 * row. thumbnailAttached is false after the thumbnail layout was removed for a place with no
 * photos, and horizontalShown is false after a loaded bitmap replaced the spinner. On reuse,
 * getView reads both flags and restores the row before the next place is loaded.
 */
package com.valtevo.lostoncampus;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

public class PlaceSelectorHolder {
    private TextView parentNameView;
    private TextView nameView;
    private NetworkImageView thumbnailView;
    private ProgressBar loadingView;
    private LinearLayout horizontalLayout;
    private RelativeLayout thumbnailLayout;
    private View dividerView;
    private TextView sortView;
    /**
     * Both flags start false. loadThumbnail sets thumbnailAttached for every place, and only the
     * image listener clears horizontalShown.
     */
    private boolean thumbnailAttached;
    private boolean horizontalShown;

    /**
     * findViewById returns null for any id the inflated layout lacks; PlaceAdapter checks sortView
     * for this.
     */
    public PlaceSelectorHolder(View row) {
        parentNameView = (TextView) row.findViewById(R.id.txtSelectPlaceParentName);
        nameView = (TextView) row.findViewById(R.id.txtSelectPlaceName);
        thumbnailView = (NetworkImageView) row.findViewById(R.id.nImgPlaceSelectThumbnail);
        loadingView = (ProgressBar) row.findViewById(R.id.pgrPlaceSelectLoadingThumbnail);
        horizontalLayout = (LinearLayout) row.findViewById(R.id.linearLayoutPlaceSelectHorizontal);
        thumbnailLayout = (RelativeLayout) row.findViewById(R.id.rLayoutThumbnail);
        dividerView = row.findViewById(R.id.viewDivider);
        sortView = (TextView) row.findViewById(R.id.textViewPlaceSelectSort);
    }

    public LinearLayout getHorizontalLayout() {
        return this.horizontalLayout;
    }

    public TextView getParentNameView() {
        return parentNameView;
    }

    public NetworkImageView getThumbnailView() {
        return thumbnailView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public ProgressBar getLoadingView() {
        return loadingView;
    }

    public View getDividerView() {
        return dividerView;
    }

    public TextView getSortView() {
        return sortView;
    }

    public RelativeLayout getThumbnailLayout() {
        return thumbnailLayout;
    }

    public boolean isThumbnailAttached() {
        return this.thumbnailAttached;
    }

    public boolean isHorizontalShown() {
        return this.horizontalShown;
    }

    public void setThumbnailAttached(boolean thumbnailAttached) {
        this.thumbnailAttached = thumbnailAttached;
    }

    public void setHorizontalShown(boolean horizontalShown) {
        this.horizontalShown = horizontalShown;
    }
}
