/*
 * Draws one row per building level so the list reads like a building. Each row shows the level's
 * name and full name. Only the level with the smallest order keeps the roof section, and the level
 * with the largest order gets a bottom image. Other levels get the underground image or, above
 * ground, one of several level images picked at random each time the row is drawn. getView
 * inflates a new row on every call and recomputes the minimum and maximum order over the whole
 * list for each row.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtevo.lostoncampus.Database.Models.PointOfInterest.poiLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.valtevo.lostoncampus.logging.AppLogger;

public class LevelSelectorAdapter extends ArrayAdapter {

    private final Context context;
    private final List<poiLevel> levels;
    private Typeface bookTypeface;
    private Typeface lightTypeface;


    public LevelSelectorAdapter(Context context, int textViewResourceId, ArrayList<poiLevel> levels) {
        super(context, textViewResourceId, levels);

        this.context = context;
        this.levels = levels;

        bookTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Book.ttf");
        lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Light.ttf");

    }

    /**
     * Starts at Integer.MIN_VALUE so that any real order replaces it. An empty list would return
     * that start value, but getView only calls this while binding an existing row.
     */
    private int maxOrder(List<poiLevel> levels) {
        int maxValue = Integer.MIN_VALUE;
        for (poiLevel level : levels) {
            if (level.getOrder() > maxValue) {
                maxValue = level.getOrder();
            }
        }

        return maxValue;
    }

    private int minOrder(List<poiLevel> levels) {
        int minValue = Integer.MAX_VALUE;
        for (poiLevel level: levels) {
            if (level.getOrder() < minValue) {
                minValue = level.getOrder();
            }
        }
        return minValue;
    }

    /**
     * nextInt(6) yields 0 to 5. In getView, 1 to 3 pick a numbered image, while 0, 4 and 5 all
     * show the default level image, so the default appears half the time.
     */
    private int randomVariant() {
        Random random = new Random();
        int r = random.nextInt(6);

        return r;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.level_selector, parent, false);

        int numOfLevels = levels.size();
        int order = levels.get(position).getOrder();

        // With orders 0, 1 and 2, the row with order 0 keeps its roof, order 2 gets a bottom image
        // and order 1 gets an ordinary image. A single level is both the minimum and the maximum,
        // so it shows the roof and a bottom image.
        int orderMin = minOrder(levels);
        int orderMax = maxOrder(this.levels);

        TextView txtViewLevelNum;
        ImageView imgViewLevel;
        TextView txtViewLevelInfo;

        poiLevel level = levels.get(position);

        imgViewLevel = (ImageView) rowView.findViewById(R.id.imgLevel);
        txtViewLevelNum = (TextView) rowView.findViewById(R.id.textViewLevelsLevelNum);
        txtViewLevelInfo = (TextView) rowView.findViewById(R.id.textViewLevelsInfo);

        txtViewLevelNum.setTypeface(bookTypeface);
        txtViewLevelNum.setText(level.getName());

        txtViewLevelInfo.setTypeface(lightTypeface);
        txtViewLevelInfo.setText(level.getFullName());

        AppLogger.log("LOC-LEVELS", "Levels: " + numOfLevels);

        // Only the level with the lowest order shows the roof
        if (order != orderMin) {
            // The row is always newly inflated, so hiding the roof here is enough; no branch has
            // to show it again.
            rowView.findViewById(R.id.linearLayoutLevelsRoof).setVisibility(View.GONE);
        }

        if (order == orderMax) {
            // the bottom level needs different images
            if (level.isUnderground()) {
                imgViewLevel.setImageResource(R.drawable.underground_bottom_ios7);
            } else {
                imgViewLevel.setImageResource(R.drawable.level_bottomy_ios7);
            }
        } else {
            // Ordinary levels get a randomly chosen image

            if (level.isUnderground()) {
                imgViewLevel.setImageResource(R.drawable.underground);
            }
            else
            {
                // The variant is picked on every call, so the same level may show a different
                // image each time the list redraws it.
                int variant = randomVariant();

                switch (variant) {
                    case 3:
                        imgViewLevel.setImageResource(R.drawable.level_panda_3);
                        break;
                    case 2:
                        imgViewLevel.setImageResource(R.drawable.level_panda_2);
                        break;
                    case 1:
                        imgViewLevel.setImageResource(R.drawable.level_panda_1);
                        break;
                    case 0:
                        // use original image
                        imgViewLevel.setImageResource(R.drawable.level);
                        break;

                    default:
                        imgViewLevel.setImageResource(R.drawable.level);
                        break;

                }
            }

        }

        return rowView;
    }
}
