/*
 * Renders a mixed list of ListItem rows for one level: category headers and point-of-interest
 * rows. For POI rows, getView reuses a PlaceSelectorHolder from the row's tag and restores any
 * thumbnail or loading state left by an earlier binding. It then looks up the parent POI in Realm
 * through findParent and calls bindPhoto, which either starts a Volley image load or detaches the
 * thumbnail layout. The holder's thumbnailAttached and horizontalShown flags carry that state
 * between bindings of the same recycled view. Header rows are inflated fresh on every call and
 * never get a holder.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.poiPhoto;
import com.valtevo.lostoncampus.list.CategoryListItem;
import com.valtevo.lostoncampus.list.ListItem;
import com.valtevo.lostoncampus.list.PoiListItem;
import com.valtevo.lostoncampus.network.RequestManager;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.List;

import com.valtevo.lostoncampus.logging.AppLogger;

public class LevelContentsAdapter extends ArrayAdapter {

    /**
     * This is the same list that is passed to the superclass, typed here as ListItem. getView
     * casts rows whose isCategory() is false to PoiListItem and all other rows to
     * CategoryListItem.
     */
    private final List<ListItem> items;
    private final Context context;
    private List<POI> poiList;
    private Realm realm;
    private Typeface primaryTypeface;
    private Typeface secondaryTypeface;


    public LevelContentsAdapter(Context context, int textViewResourceId, List poiList) {
        super(context, textViewResourceId, poiList);
        this.context = context;
        this.poiList = poiList;

        realm = Realm.getDefaultInstance();

        this.items = poiList;

        AppLogger.log("LOC-LEVELS", "Initial Items: " + this.poiList.size());

        AppLogger.log("LOC-LEVELS", "End Items: " + poiList.size());

        primaryTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Light.ttf");
        secondaryTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Light.ttf");

    }

    /**
     * Returns null when the child's parent id is -1. Otherwise it opens a separate default Realm
     * instance, takes the first POI whose id equals the parent id, and closes that instance before
     * returning.
     */
    public POI findParent(POI child) {
        POI parent;

        if (child.getParentId() == -1) {
            return null;
        }
        else
        {
            Realm parentRealm = Realm.getDefaultInstance();
            parent = parentRealm.where(POI.class).equalTo("id", child.getParentId()).findFirst();

            AppLogger.log("LOC-PARENT", child.getName() + " has a parent: " + parent.getName() + " - id: " + child.getParentId() + " - id2 " + parent.getId());
            parentRealm.close();
            return parent;
        }
    }

    /**
     * Loads the first photo of the given POI into the holder's thumbnail,
     * or removes the thumbnail layout when the POI has no photo.
     *
     * @param poi
     */

    public void bindPhoto(final PlaceSelectorHolder holder, POI poi) {

        // The empty string marks "no photo"; the check against "" below chooses between the load
        // branch and the removal branch.
        String mURI = "";

        final RealmList<poiPhoto> poiphotos = poi.getPhotos();

        if (!poiphotos.isEmpty()) {
            // Only the small variant of the first photo is used as the thumbnail.
            mURI = poiphotos.get(0).getSmall();
            AppLogger.log("LOC-IMG", poi.getName() + " has photos! - mURL = " + mURI);
        } else {
            AppLogger.log("LOC-IMG", poi.getName() + " has no photos!");
        }

        final NetworkImageView thumbnailView = holder.getThumbnailView();

        if (!"".equals(mURI)) {
            // has photo
            AppLogger.log("LOC-IMG", poi.getName() + " - A");

            ImageLoader imageLoader = RequestManager.getInstance(getContext()).getImageLoader();

            imageLoader.get(mURI, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader can call onResponse with a null bitmap while the
                    // request is still pending. Only a real bitmap hides the progress bar, shows
                    // the thumbnail and clears horizontalShown, which tells getView to show the
                    // progress bar again when this row is reused.
                    if (response.getBitmap() != null) {
                        // load image into imageview
                        AppLogger.log("LOC-IMG", " - C");

                        ProgressBar progressBar = holder.getLoadingView();
                        thumbnailView.setVisibility(View.VISIBLE);

                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }

                        holder.setHorizontalShown(false);
                    }
                }

                // On error nothing changes, so the row keeps showing its loading view.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            // The NetworkImageView requests the same URL through the same loader and sets the
            // bitmap itself; the listener above only switches visibility.
            thumbnailView.setImageUrl(mURI, imageLoader);

            holder.setThumbnailAttached(true);

            AppLogger.log("LOC-IMG", poi.getName() + " - A2");

        } else {
            AppLogger.log("LOC-IMG", poi.getName() + " - B");
            // no photo, remove thumbnail layout
            AppLogger.log("LOC-IMG", poi.getName() + " - B2");
            // Setting thumbnailAttached to false makes getView re-add this layout at index 0 when
            // the row is next reused for another POI.
            holder.getHorizontalLayout().removeView(holder.getThumbnailLayout());
            holder.setThumbnailAttached(false);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows whose isCategory() returns false are PoiListItem rows. All others are handled as
        // CategoryListItem headers.
        if (!items.get(position).isCategory()) {
            POI poi = ((PoiListItem) items.get(position)).getPoi();
            PlaceSelectorHolder placeSelHolder;

            POI parentPoi = null;

            // A recycled header view carries no tag, so it is not reused here; a fresh
            // place_selector row is inflated instead.
            if (convertView == null || convertView.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.place_selector, parent, false);
                placeSelHolder = new PlaceSelectorHolder(convertView);
                convertView.setTag(placeSelHolder);
            } else {
                placeSelHolder = (PlaceSelectorHolder) convertView.getTag();

                //Add back thumbnail in case missing
                if (placeSelHolder.isThumbnailAttached() != true) {
                    // The thumbnail layout is reinserted as the first child of the horizontal
                    // layout, ahead of the text.
                    placeSelHolder.getHorizontalLayout().addView(placeSelHolder.getThumbnailLayout(), 0);
                    placeSelHolder.setThumbnailAttached(true);
                }

                // show the progress bar again until the thumbnail has loaded
                if (placeSelHolder.isHorizontalShown() != true) {
                    // Puts the row back into its loading state for the new POI, so the previous
                    // POI's thumbnail is not shown while the new one loads.
                    placeSelHolder.getLoadingView().setVisibility(View.VISIBLE);
                    placeSelHolder.getThumbnailView().setVisibility(View.GONE);
                    placeSelHolder.setHorizontalShown(true);
                }
            }

            // This runs a Realm query for every bound row, including rows that are only re-bound
            // while scrolling.
            parentPoi = findParent(poi);

            placeSelHolder.getNameView().setTypeface(primaryTypeface);
            placeSelHolder.getNameView().setText(poi.getName());

            // if the next item is a category header, we hide the divider
            if (position + 1 < items.size()) {
                // A next row reporting isCategory() true is a header, so this row's divider is
                // hidden.
                if (items.get(position + 1).isCategory()) {
                    placeSelHolder.getDividerView().setVisibility(View.GONE);
                }
                else
                {
                    placeSelHolder.getDividerView().setVisibility(View.VISIBLE);
                }
            }

            if (parentPoi != null) {
                placeSelHolder.getParentNameView().setTypeface(secondaryTypeface);
                placeSelHolder.getParentNameView().setText(parentPoi.getName());

                // A reused row may have lost its weight below; give back the layout's weight of 1.
                LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) placeSelHolder.getParentNameView().getLayoutParams();
                layoutParams.weight = 1;
                placeSelHolder.getParentNameView().setLayoutParams(layoutParams);
            }
            else
            {
                // We need to remove the weight so that the title can expand properly and not appear only on the right side
                LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) placeSelHolder.getParentNameView().getLayoutParams();
                layoutParams.weight = 0;
                placeSelHolder.getParentNameView().setLayoutParams(layoutParams);
            }

            // This is called after the holder's attach and loading state is reset above, so
            // bindPhoto always starts from an attached thumbnail and a visible progress bar on
            // reused rows.
            bindPhoto(placeSelHolder, poi);

            return convertView;
        }
        else
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Headers are inflated on every call without recycling, so they are the views that
            // reach the tag check above with no tag.
            View sectionView = inflater.inflate(R.layout.level_content_section_header, parent, false);

            TextView txtViewSectionName = (TextView)sectionView.findViewById(R.id.textViewLevelContentSectionTitle);

            // Any null on the way to the category name leaves the header blank instead of
            // throwing. For example, if createCategoryItem's findFirst found no Category, the item
            // holds a null category.
            if (items.get(position) == null ||
                    ((CategoryListItem) items.get(position)).getCategory() == null ||
                        ((CategoryListItem) items.get(position)).getCategory().getName() == null) {
                txtViewSectionName.setText("");
            }
            else {
                txtViewSectionName.setText(((CategoryListItem) items.get(position)).getCategory().getName());
            }

            return sectionView;
        }
    }
}
