/*
 * Builds the info panel for a map marker. It inflates the marker layout into itself, looks up the
 * point of interest by id in Realm, and fills in the marker title, a description cut to 50
 * characters, and a thumbnail of the first photo when one exists. The Realm instance is opened in
 * the constructor, used by bindData, and closed straight afterwards, so all Realm reads must
 * happen inside bindData during construction. Tapping the link button asks the CampusHome activity
 * to open the full place page for the same id.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.poiPhoto;
import com.valtevo.lostoncampus.network.RequestManager;
import com.valtevo.lostoncampus.features.campus_home.CampusHome;

import io.realm.Realm;
import io.realm.RealmList;

import com.valtevo.lostoncampus.logging.AppLogger;

public class MarkerInfoView extends RelativeLayout {
    View layout;
    Marker marker;
    Context context;
    Realm realm;
    long poiId;

    private Typeface bookTypeface;
    private Typeface lightTypeface;

    public MarkerInfoView(Context context, Marker marker, long poiId) {
        super(context);
        // With this view as the root, the inflated views are attached to it and the returned root
        // is kept in layout for later lookups.
        this.layout = inflate(context, R.layout.marker_information, this);

        this.marker = marker;
        this.context = context;
        this.realm = Realm.getDefaultInstance();
        this.poiId = poiId;


        bookTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Gotham-Book.ttf");
        lightTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Gotham-Light.ttf");

        // Must run before realm.close below, because bindData queries through this instance.
        bindData();
        realm.close();

    }

    private void bindData() {
        View view = getLayout();

        TextView title = (TextView) view.findViewById(R.id.textViewMarkerInformationTitle);
        TextView snippet = (TextView) view.findViewById(R.id.textViewMarkerInformationSnippet);



        // findFirst yields null when no POI has this id. The lines below dereference poi, so poiId
        // must exist in Realm.
        final POI poi = realm.where(POI.class).equalTo("id", poiId).findFirst();


        title.setTypeface(bookTypeface);
        title.setText(marker.getTitle());

        String snippetText = null;
        // An 80-character description becomes its first 50 characters plus "...", 53 in all. A
        // description of 50 or fewer characters, or null, is passed through unchanged.
        if(poi.getDescription() != null && poi.getDescription().length() > 50) {
            snippetText = poi.getDescription().substring(0, 50) + "...";
        } else {
            snippetText = poi.getDescription();
        }

        snippet.setTypeface(lightTypeface);
        snippet.setText(snippetText);


        RelativeLayout rlayoutThumbnail = (RelativeLayout) view.findViewById(R.id.rLayoutThumbnail);

        // A POI with no photos hides the whole thumbnail area, so no image request is made.
        if(poi.getPhotos().size() <= 0) {
            rlayoutThumbnail.setVisibility(GONE);
        } else {
            loadThumbnail(poi.getPhotos(), rlayoutThumbnail);
        }

        ImageButton imagebuttonMarkerLink = (ImageButton) view.findViewById(R.id.imgBtnMarkerLink);
        // The context given to the constructor must be a CampusHome for this cast to succeed on
        // tap.
        imagebuttonMarkerLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    ((CampusHome)context).openPlaceInformation(poiId);
            }
        });

    }

    /**
     * The caller only reaches this with a non-empty photo list, so index 0 always exists. Only
     * that photo's small URL is loaded.
     */
    private void loadThumbnail(RealmList<poiPhoto> photos, final RelativeLayout rLayoutImages) {
        String url = photos.get(0).getSmall();
        final ImageLoader oImageLoader = RequestManager.getInstance(getContext()).getImageLoader();


        // Swaps the progress bar for the image view once a bitmap arrives. A response with a null
        // bitmap, such as the immediate callback on a cache miss, returns early and waits for a
        // later response.
        ImageLoader.ImageListener oImageListener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bmp = response.getBitmap();
                if (bmp == null)
                    return;

                AppLogger.log("LOC-IMG", " - C");

                ProgressBar progressBar = (ProgressBar) rLayoutImages.findViewById(R.id.pgrPlaceSelectLoadingThumbnail);
                NetworkImageView imageView = (NetworkImageView) rLayoutImages.findViewById(R.id.nImgPlaceSelectThumbnail);


                imageView.setVisibility(View.VISIBLE);

                if(progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }

            // Errors are ignored, so the progress bar stays and the image view keeps its
            // layout-defined visibility.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };


        NetworkImageView imageView = (NetworkImageView) rLayoutImages.findViewById(R.id.nImgPlaceSelectThumbnail);

        // The explicit get drives the listener that reveals the view, while setImageUrl lets the
        // NetworkImageView fetch and draw the bitmap itself from the same loader.
        oImageLoader.get(url, oImageListener);


        imageView.setImageUrl(url, oImageLoader);
    }

    public View getLayout() {
        return layout;
    }
}
