/*
 * Builds rows for a list of POI places, and sortType picks the row layout and the label on the
 * right. With 0 the label shows the distance from the Mapbox location engine's last fix, with 2 it
 * shows the vote count, and any other value hides it. Rows are recycled through
 * PlaceSelectorHolder, whose two flags record whether loadThumbnail removed the thumbnail layout
 * or swapped out the spinner, so getView can restore both before loading the next place. The
 * parent place's name comes from a Realm lookup by parentId, and a layout weight of zero collapses
 * that view when there is no parent.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.poiPhoto;
import com.valtevo.lostoncampus.network.RequestManager;
import com.valtevo.lostoncampus.icons.DotIndicator;

import io.realm.Realm;
import io.realm.RealmList;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import com.valtevo.lostoncampus.logging.AppLogger;

public class PlaceAdapter extends ArrayAdapter {

    private final Context context;
    private final List<POI> places;
    private Typeface typeface;
    private Typeface secondaryTypeface;
    /**
     * Stays 1, the alphabetical layout, when the three-argument constructor is used; that
     * constructor never sets locationEngine.
     */
    private int sortType = 1;
    /**
     * Set only when sortType is 0, which is the only branch of getView that reads it.
     */
    private LocationEngine locationEngine;

    public PlaceAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);

        this.context = context;
        this.places = objects;

        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Light.ttf");

        // Used for the parent name and the sort label; both typefaces load the same asset file.
        this.secondaryTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Light.ttf");
    }

    public PlaceAdapter(Context context, int resource, List objects, int sortType) {
        super(context, resource, objects);

        this.context = context;
        this.places = objects;

        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Light.ttf");

        this.secondaryTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Light.ttf");

        this.sortType = sortType;

        if (sortType == 0) {
            this.locationEngine = Mapbox.getLocationEngine();
        }
    }

    private String formatDistance(double distance) {
        StringBuilder sb = new StringBuilder();

        // From 1 km up, two decimals are kept and the rest is truncated, not rounded: 2.348 gives
        // "2.34 km" and 3.0 gives "3 km", because ".##" drops trailing zeros. Below 1 km the value
        // becomes whole metres, again truncated: 0.4567 gives "456 m".
        if (distance >= 1) {
            DecimalFormat df = new DecimalFormat(".##");
            df.setRoundingMode(RoundingMode.DOWN);
            String formattedDistance = df.format(distance);

            sb.append(formattedDistance);
            sb.append(" km");
        } else {
            sb.append((int)(distance*1000));
            sb.append(" m");
        }

        return sb.toString();
    }

    private double toRadians(double degree) {
        // Does the same as Math.toRadians; 180 degrees gives pi.
        return degree*(Math.PI/180);
    }

    // Haversine distance in kilometres
    private double distanceBetween(LatLng center, Location userLoc) {
        double distance;

        LatLng userLatLang = new LatLng(userLoc.getLatitude(), userLoc.getLongitude());

        double deltaLat = toRadians(center.getLatitude()-userLatLang.getLatitude());
        double deltaLng = toRadians(center.getLongitude()-userLatLang.getLongitude());

        // a is the squared half-chord between the two points, c is the central angle in radians,
        // and 6371 is the Earth's mean radius in km. For example, one degree of latitude apart
        // gives c ≈ 0.01745, which is about 111.2 km.
        double a = Math.sin(deltaLat/2) * Math.sin(deltaLat/2) +
                Math.cos(toRadians(userLatLang.getLatitude())) * Math.cos(toRadians(center.getLatitude())) *
                        Math.sin(deltaLng/2) * Math.sin(deltaLng/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

        distance = 6371*c;

        return distance;
    }

    public POI getParent(POI child) {
        POI parent = null;

        // A parentId of -1 marks a top-level place and returns before Realm is opened; an id with
        // no matching POI also yields null.
        if (child.getParentId() == -1) {
            return null;
        }

        Realm realm = Realm.getDefaultInstance();

        parent = realm.where(POI.class)
                .equalTo("id", child.getParentId())
                .findFirst();

        realm.close();

        return parent;
    }

    /**
     * Uses the small URL of the first photo. With no photos, the thumbnail layout is removed from
     * the row and the holder is marked detached, so getView can put it back at index 0 when the
     * row is reused for another place. With a URL, the listener waits for a real bitmap before it
     * shows the image and hides the spinner. It then clears horizontalShown so that a reused row
     * shows the spinner again.
     */
    public void loadThumbnail(final PlaceSelectorHolder holder, POI place) {
        // Image for thumbnail
        String mURL = "";
        final RealmList<poiPhoto> photos = place.getPhotos();

        if (!photos.isEmpty()) {
            mURL = photos.get(0).getSmall();

            AppLogger.log("LOC-IMG", place.getName() + " has photos! - mURL = " + mURL);
        } else {
            AppLogger.log("LOC-IMG", place.getName() + " has no photos!");
        }

        final NetworkImageView thumbnail = holder.getThumbnailView();
        if (!"".equals(mURL)) {
            AppLogger.log("LOC-IMG", place.getName() + " - A");
            ImageLoader imageLoader = RequestManager.getInstance(this.getContext()).getImageLoader();
            imageLoader.get(mURL, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        AppLogger.log("LOC-IMG", " - C");
                        ProgressBar progressBar = holder.getLoadingView();
                        thumbnail.setVisibility(View.VISIBLE);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        holder.setHorizontalShown(false);
                    }
                }
            });

            // The NetworkImageView displays the image through the same loader, whose cache the
            // request above fills.
            thumbnail.setImageUrl(mURL, imageLoader);
            holder.setThumbnailAttached(true);
            AppLogger.log("LOC-IMG", place.getName() + " - A2");
        } else {
            AppLogger.log("LOC-IMG", place.getName() + " - B");
            AppLogger.log("LOC-IMG", place.getName() + " - B2");
            holder.getHorizontalLayout().removeView(holder.getThumbnailLayout());
            holder.setThumbnailAttached(false);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row gets the place_selector_sort layout, which carries the sort label, for types 0
        // and 2, and place_selector otherwise. Its holder is stored as the row's tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            switch (sortType) {
                case 0:
                    convertView = layoutInflater.inflate(R.layout.place_selector_sort, parent, false);
                    break;
                case 1:
                    convertView = layoutInflater.inflate(R.layout.place_selector, parent, false);
                    break;
                case 2:
                    convertView = layoutInflater.inflate(R.layout.place_selector_sort, parent, false);
                    break;
                default:
                    convertView = layoutInflater.inflate(R.layout.place_selector, parent, false);
                    break;
            }

            PlaceSelectorHolder holder;
            holder = new PlaceSelectorHolder(convertView);
            convertView.setTag(holder);

        } else {
            PlaceSelectorHolder holder;
            holder = (PlaceSelectorHolder) convertView.getTag();

            // A recycled row still shows what loadThumbnail did for its previous place. The
            // thumbnail is put back first in the horizontal layout, and the spinner replaces the
            // image until the new bitmap arrives.
            if (!holder.isThumbnailAttached()) {
                holder.getHorizontalLayout().addView(holder.getThumbnailLayout(), 0);
                holder.setThumbnailAttached(true);
            }

            if (!holder.isHorizontalShown()) {
                holder.getLoadingView().setVisibility(View.VISIBLE);
                holder.getThumbnailView().setVisibility(View.GONE);
                holder.setHorizontalShown(true);
            }
        }

        POI place = places.get(position);
        // This runs a Realm query for every row drawn.
        POI parentPoi = this.getParent(place);

        PlaceSelectorHolder holder = (PlaceSelectorHolder) convertView.getTag();

        holder.getNameView().setTypeface(this.typeface);
        holder.getNameView().setText(place.getName());

        AppLogger.log("LOC-PLACE", "Sort Type: " + sortType);

        if (sortType == 2) {
            AppLogger.log("LOC-PLACE", "Got past sort");
            String votes = "--";
            // A vote count of -1 is shown as "--", and 12 becomes "12 Loves".
            if (place.getVotes() != -1) {
                AppLogger.log("LOC-PLACE", "Setting votes");
                votes = Integer.toString(place.getVotes());
            }
            holder.getSortView().setText(votes + " Loves");
            holder.getSortView().setTextColor(DotIndicator.accentRed);
            holder.getSortView().setTypeface(this.secondaryTypeface);
        } else if (sortType == 0) {
            String distance = "-- km";

            // Without a last known fix the label stays "-- km".
            Location prevLocation = locationEngine.getLastLocation();
            if (prevLocation != null) {
                distance = formatDistance(this.distanceBetween(new LatLng(place.getLatitude(), place.getLongitude()), prevLocation));
            }

            holder.getSortView().setText(distance);
            holder.getSortView().setTextColor(DotIndicator.blue);
            holder.getSortView().setTypeface(this.secondaryTypeface);
        } else {
            AppLogger.log("LOC-PLACE", "No Love");
            // findViewById returns null when the inflated layout has no sort label, so the view is
            // checked before it is hidden.
            if (holder.getSortView() != null) {
                AppLogger.log("LOC-PLACE", "No Love - setting gone");
                holder.getSortView().setVisibility(View.GONE);
            }
        }

        if (parentPoi != null) {
            holder.getParentNameView().setTypeface(this.secondaryTypeface);
            holder.getParentNameView().setText(parentPoi.getName());
            // A recycled row may have had its weight zeroed below, so the layout's weight is restored
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.getParentNameView().getLayoutParams();
            // A recycled row may have had this weight zeroed in the branch below, so it is set
            // back here.
            params.weight = 1;
            holder.getParentNameView().setLayoutParams(params);
        } else {
            // Without a parent the parent name view should take no space,
            // so its layout weight is reset to zero
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.getParentNameView().getLayoutParams();
            params.weight = 0;
            holder.getParentNameView().setLayoutParams(params);
        }

        // This runs last, after the recycled-row reset above, so the thumbnail state fits the
        // place now shown.
        loadThumbnail(holder, place);

        return convertView;
    }
}
