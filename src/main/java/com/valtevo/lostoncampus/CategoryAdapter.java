/*
 * Builds one list row per category for a category picker. Each call inflates a fresh
 * category_selector row, wraps it in a CategorySelectorHolder, sets the category name in a light
 * font from the app's assets, and then fills the thumbnail. The id -7043, which PlaceListFragment
 * gives its built-in Loves category, gets a bundled heart bitmap at once. Every other category
 * loads its small image URL through the shared Volley ImageLoader from RequestManager, and its
 * spinner is hidden once a bitmap arrives.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.valtevo.lostoncampus.Database.Models.Category;
import com.valtevo.lostoncampus.network.RequestManager;

import java.util.List;

import com.valtevo.lostoncampus.logging.AppLogger;

public class CategoryAdapter extends ArrayAdapter {

    private final Context context;
    private final List<Category> categories;
    private Typeface typeface;

    public CategoryAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);

        this.context = context;
        this.categories = objects;

        // The font is read from assets once per adapter, not once per row.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Light.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every row is inflated new and nothing from a recycled row
        // carries over.
        View rowView = layoutInflater.inflate(R.layout.category_selector, parent, false);

        final CategorySelectorHolder holder = new CategorySelectorHolder(rowView);
        rowView.setTag(holder);

        Category category = categories.get(position);
        holder.getNameView().setTypeface(this.typeface);
        holder.getNameView().setText(category.getName());

        AppLogger.log("LOC-IMG", "Checking for vote");

        // The Loves category has no image URL, so its icon is decoded from resources and the
        // spinner is hidden straight away.
        if (category.getId() == -7043) {
            holder.getSpinner().setVisibility(View.GONE);
            holder.getThumbnail().setVisibility(View.VISIBLE);
            holder.setSelected(false);

            Bitmap b = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.love_icon_red_no_margin);
            holder.getThumbnail().setImageBitmap(b);
        } else {

            ImageLoader imageLoader = RequestManager.getInstance(getContext()).getImageLoader();
            if (category.getId() != -7043) {
                // The spinner only gives way to the thumbnail when a real bitmap arrives; an error
                // leaves the spinner showing.
                imageLoader.get(category.getSmall(), new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            AppLogger.log("LOC-IMG", " - C");
                            holder.getSpinner().setVisibility(View.GONE);
                            holder.getThumbnail().setVisibility(View.VISIBLE);
                            holder.setSelected(false);
                        }
                    }
                });
            }
            if (category.getId() != -7043) {
                // setImageUrl makes the NetworkImageView show the image itself, through the same
                // loader whose cache the request above fills.
                holder.getThumbnail().setImageUrl(category.getSmall(), imageLoader);
            } else {
                AppLogger.log("LOC-IMG", "We are in votes");
                holder.getSpinner().setVisibility(View.GONE);
                holder.getThumbnail().setVisibility(View.VISIBLE);
                holder.setSelected(false);
                holder.getThumbnail().setDefaultImageResId(R.drawable.love_icon_small_red);
                holder.getThumbnail().setImageUrl(null, imageLoader);
            }

        }

        return rowView;
    }

}
