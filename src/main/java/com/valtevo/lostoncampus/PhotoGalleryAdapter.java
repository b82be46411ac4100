/*
 * Pages through a POI's photos, inflating one gallery_item per photo and choosing the photo URL by
 * sizeMode. Images load through the ImageLoader from RequestManager. Each caption is the photo's
 * caption, or the POI name when the caption is null, followed by the one-based position and the
 * total. When a fragment manager is given, tapping a page adds a GalleryFragment for the same POI
 * and index over rLayoutHomeMain, with a back stack entry.
 */
package com.valtevo.lostoncampus;

import timber.log.Timber;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.network.RequestManager;

public class PhotoGalleryAdapter extends PagerAdapter {


    private Typeface typeface;
    /**
     * Size codes read in instantiateItem: 0 extra small, 1 small, 2 medium, 3 large; any other
     * value keeps the medium URL.
     */
    public static int SIZE_MEDIUM = 2;
    public static int SIZE_LARGE = 3;
    int sizeMode = SIZE_MEDIUM;


    Context context;
    POI poi;
    final androidx.fragment.app.FragmentManager fragmentManager;
    LayoutInflater inflater;

    public PhotoGalleryAdapter(final Context context, POI poi, final androidx.fragment.app.FragmentManager fragmentManager, int sizeMode) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.poi = poi;
        this.fragmentManager = fragmentManager;
        this.sizeMode = sizeMode;
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Gotham-Medium.ttf");
    }

    @Override
    public int getCount() {
        // The page count comes straight from the POI's photo list, so the POI must be non-null.
        return poi.getPhotos().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough; the cast requires gallery_item's root to be a RelativeLayout.
        return (view == ((RelativeLayout) object));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View itemView = inflater.inflate(R.layout.gallery_item, container, false);

        NetworkImageView imageView = itemView.findViewById(R.id.nImgGalleryItem);
        final TextView caption = itemView.findViewById(R.id.textViewGalleryCaption);

        // The medium URL is the default, and the switch below overrides it for known size codes.
        String url = poi.getPhotos().get(position).getMedium();

        switch (sizeMode) {
            case 0:
                url = poi.getPhotos().get(position).getExtraSmall();
                break;
            case 1:
                url = poi.getPhotos().get(position).getSmall();
                break;
            case 2:
                url = poi.getPhotos().get(position).getMedium();
                break;
            case 3:
                url = poi.getPhotos().get(position).getLarge();
                break;
            default:
                break;
        }
        if(poi.getPhotos().get(position).getCaption() != null) {
            // position is zero-based, so page index 2 of 7 photos reads " (3/7)".
            caption.setText(poi.getPhotos().get(position).getCaption() + " (" + (position + 1) + "/" + getCount() + ")");
        }else{
            caption.setText(poi.getName() + " (" + (position + 1) + "/" + getCount() + ")");
        }
        // With no fragment manager, as in GalleryFragment, pages are not clickable, which stops the
        // full-screen gallery from opening itself.
        if(fragmentManager != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Timber.d("LOC-GALLERY", "Clicked!");
                    GalleryFragment frag = GalleryFragment.newInstance(poi.getId(), position);
                    androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.rLayoutHomeMain, frag, "gallery");

                    transaction.addToBackStack("gallery");
                    // Lets the tap work even after the activity has saved its state, at the cost
                    // of losing the transaction if the activity is recreated.
                    transaction.commitAllowingStateLoss();

                }
            });
        }
        final ProgressBar pgrLoader = itemView.findViewById(R.id.pgrGallery);
        ImageLoader mImageLoader = RequestManager.getInstance(context).getImageLoader();
        // Volley can report a cache miss immediately with a null bitmap, so the progress bar is
        // hidden only once a bitmap arrives; on error it stays visible.
        mImageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                if(response.getBitmap() != null) {
                   pgrLoader.setVisibility(View.GONE);
                }

            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {

            }

        });
        // NetworkImageView requests the same URL through the shared loader, which is what fills
        // the image.
        imageView.setImageUrl(url, mImageLoader);

        container.addView(itemView);
        return itemView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes the page view that instantiateItem added, using the same object it returned.
        container.removeView((RelativeLayout) object);
    }
}
