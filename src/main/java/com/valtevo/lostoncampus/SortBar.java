/*
 * A three-button bar for choosing list order by distance, name or love. Each button's click
 * handler marks its own button active and the other two inactive, then tells the SortListener, if
 * one is set, the new order code: 0 for distance, 1 for alphabetical, 2 for love. The set methods
 * only restyle a button and do not notify, so calling them directly changes the look without
 * firing onSortChanged. The starting look comes from the layout, since the constructor marks no
 * button active.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import timber.log.Timber;

public class SortBar extends RelativeLayout {

    View rootView;
    private Typeface typeface;

    /**
     * Null until setEventListener is called; clicks before then restyle the buttons but notify no
     * one.
     */
    private SortListener listener;

    /**
     * Receives the order code chosen by a button tap.
     */
    public interface SortListener {
        void onSortChanged(int sortOrder);
    }

    public SortBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        rootView = RelativeLayout.inflate(context, R.layout.fragment_order_bar, this);

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Light.ttf");

        // Listeners are wired here, after the layout has been inflated so the buttons can be
        // found.
        setupClickListeners();
    }

    private void setupClickListeners() {
        rootView.findViewById(R.id.btnDistance).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDistanceClicked(v);
            }
        });
        rootView.findViewById(R.id.btnAlpha).setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
              onAlphaClicked(v);
          }
        });
        rootView.findViewById(R.id.btnLove).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoveClicked(v);
            }
        });
    }

    /**
     * Marks the name button active and the other two inactive before reporting order 1.
     */
    public void onAlphaClicked(View view) {
        Timber.d("LOC-SORTBAR", "Clicked B");

        setAlphabetical(true);
        setDistance(false);
        setLove(false);
        if (listener != null)
            listener.onSortChanged(1);
    }

    /**
     * Reports order 0 once the distance button is the only active one.
     */
    public void onDistanceClicked(View view) {
        Timber.d("LOC-SORTBAR", "Clicked C");

        setDistance(true);
        setAlphabetical(false);
        setLove(false);

        if (listener != null)
            listener.onSortChanged(0);
    }

    /**
     * Reports order 2 once the love button is the only active one; it is an ImageButton, so its
     * icon is swapped instead of its text colour.
     */
    public void onLoveClicked(View view) {
        Timber.d("LOC-SORTBAR", "Clicked A");

        setLove(true);
        setDistance(false);
        setAlphabetical(false);

        if (listener != null)
            listener.onSortChanged(2);
    }

    /**
     * Active shows the set background with white text; inactive shows the unset background with
     * orange text.
     */
    public void setAlphabetical(boolean active) {
        Button button = findViewById(R.id.btnAlpha);

        if (active) {
            //noinspection deprecation
            button.setBackground(getResources().getDrawable(R.drawable.sort_button_alpha_set));
            button.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            //noinspection deprecation
            button.setBackground(getResources().getDrawable(R.drawable.sort_button_alpha_unset));
            button.setTextColor(getResources().getColor(R.color.colorLOCOrange));
        }
    }

    /**
     * Same styling rule as setAlphabetical, with the distance drawables.
     */
    public void setDistance(boolean active) {
        Button button = findViewById(R.id.btnDistance);

        if (active) {
            //noinspection deprecation
            button.setBackground(getResources().getDrawable(R.drawable.sort_button_distance_set));
            button.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            //noinspection deprecation
            button.setBackground(getResources().getDrawable(R.drawable.sort_button_distance_unset));
            button.setTextColor(getResources().getColor(R.color.colorLOCOrange));
        }
    }

    public void setEventListener(SortListener listener) {
        this.listener = listener;
    }

    /**
     * Active shows the set background with the white heart icon; inactive shows the unset
     * background with the orange vector icon.
     */
    public void setLove(boolean active) {
        ImageButton button = findViewById(R.id.btnLove);

        if (active) {
            //noinspection deprecation
            button.setBackground(getResources().getDrawable(R.drawable.sort_button_love_set));
            button.setImageResource(R.drawable.love_icon_small_white);
        } else {
            //noinspection deprecation
            button.setBackground(getResources().getDrawable(R.drawable.sort_button_love_unset));
            button.setImageResource(R.drawable.love_icon_small_orange_vector);
        }
    }
}
