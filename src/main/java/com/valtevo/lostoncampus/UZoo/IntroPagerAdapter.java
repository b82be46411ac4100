/*
 * Pager adapter that builds one intro screen per IntroPage constant. At each position it inflates
 * that page's layout, sets fonts loaded from the app's assets, and on the final page attaches the
 * "comment now" and "comment later" click listeners passed in by the dialog. Each page's key
 * object is its root view, which destroyItem and isViewFromObject depend on.
 */
package com.valtevo.lostoncampus.UZoo;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.valtevo.lostoncampus.R;

import info.hoang8f.widget.FButton;

public class IntroPagerAdapter extends PagerAdapter {

    private Context context;
    private View.OnClickListener commentNowListener, commentLaterListener;

    private Typeface lightTypeface, bookTypeface, solidTypeface, inlineTypeface;

    public IntroPagerAdapter(Context context, View.OnClickListener commentNowListener, View.OnClickListener commentLaterListener) {
        this.context = context;
        this.commentNowListener = commentNowListener;
        this.commentLaterListener = commentLaterListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object here is the layout returned by instantiateItem, so casting it to View is
        // valid.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return IntroPage.values().length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflating with attachToRoot false keeps the container's layout params and returns the
        // page layout itself, which is then added by hand and used as the key.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context)
                .inflate(IntroPage.values()[position].getLayoutRes(), container, false);
        container.addView(layout);

        // Fonts are read from assets again for every page built, and these fields hold the most
        // recent set.
        lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Light.ttf");
        bookTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Book.ttf");
        solidTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/PhosphateSolid.ttf");
        inlineTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/PhosphateInline.ttf");

        // Each page type has its own view IDs, so only the views in that page's layout are looked
        // up.
        switch (getPage(position)) {
            case TITLE:
                ((TextView) layout.findViewById(R.id.textViewUZooIntroTitle)).setTypeface(solidTypeface);
                break;
            case CHAT:
                ((TextView) layout.findViewById(R.id.textViewUZooIntroChatTitle)).setTypeface(lightTypeface);
                ((TextView) layout.findViewById(R.id.textViewUZooIntroChatBubble)).setTypeface(bookTypeface);
                break;
            case FINAL:
                ((TextView) layout.findViewById(R.id.textViewUZooIntroFinalTitle)).setTypeface(lightTypeface);
                ((TextView) layout.findViewById(R.id.textViewUZooIntroCommentLater)).setTypeface(bookTypeface);
                ((FButton) layout.findViewById(R.id.fBtnUZooIntroCommentNow)).setOnClickListener(this.commentNowListener);
                ((TextView) layout.findViewById(R.id.textViewUZooIntroCommentLater)).setOnClickListener(this.commentLaterListener);
                break;
        }

        return layout;
    }

    public IntroPage getPage(int position) {
        // A position outside 0 to count - 1 throws ArrayIndexOutOfBoundsException.
        return IntroPage.values()[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the same instance, since instantiateItem returns the view as its key.
        return view == object;
    }
}
