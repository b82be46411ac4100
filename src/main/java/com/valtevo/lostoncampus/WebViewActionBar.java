/*
 * A web page action bar with back, home, refresh and share buttons and a progress bar that can
 * take part of the bar's width. The constructor inflates the layout and binds the views, starting
 * with the progress bar hidden. Button taps are forwarded to the PageActionListener set with
 * setWebViewActionBarListener. setProgressVisible moves width between the buttons and the progress
 * bar by changing the buttons layout's weight, and hiding the bar resets its progress to 0.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class WebViewActionBar extends RelativeLayout {

    /**
     * Read at tap time, so a listener set after bindViews still receives taps.
     */
    PageActionListener listener;

    ProgressBar progressBar;

    LinearLayout buttonsLayout;

    FrameLayout backButton;
    FrameLayout homeButton;
    FrameLayout refreshButton;
    FrameLayout shareButton;

    Typeface typeface;

    View rootView;

    public WebViewActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        rootView = RelativeLayout.inflate(context, R.layout.web_view_action_bar, this);

        // In the layout editor no font is loaded and the typeface stays null.
        if(!isInEditMode())
            this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Medium.ttf");

        bindViews();
    }

    public void bindViews() {
        backButton = rootView.findViewById(R.id.actionButtonBack);
        homeButton = rootView.findViewById(R.id.actionButtonHome);
        refreshButton = rootView.findViewById(R.id.actionButtonRefresh);
        shareButton = rootView.findViewById(R.id.actionButtonShare);
        progressBar = rootView.findViewById(R.id.pgrWebView);
        buttonsLayout = rootView.findViewById(R.id.layoutActionButtons);

        // Called after every view is found, since setProgressVisible does nothing while
        // progressBar or buttonsLayout is null.
        setProgressVisible(false);

        // Mapping: back → onBack, home → onHome, refresh → onRefresh, share → onShare. Taps before
        // a listener is set do nothing.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onBack();
            }
        });

        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onHome();
            }
        });

        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onRefresh();
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onShare();
            }
        });
    }

    /**
     * Only VISIBLE counts as shown; GONE, INVISIBLE or an unbound bar all return false.
     */
    public boolean isProgressVisible() {
        if(progressBar == null)
            return false;

        if(progressBar.getVisibility() == GONE)
            return false;

        return progressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * The value goes straight to the ProgressBar; nothing happens before the bar is bound.
     */
    public void setProgress(int progressPercentage) {
        if(progressBar != null)
            progressBar.setProgress(progressPercentage);
    }

    public void setProgressVisible(boolean visible) {
        if(progressBar != null && buttonsLayout != null) {
            if(visible) {
                progressBar.setVisibility(View.VISIBLE);

                // The cast needs the buttons layout to sit in a LinearLayout. Lowering its weight
                // from 2.0 to 1.8 gives the other weighted children of that layout a larger share
                // of the width.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonsLayout.getLayoutParams();

                params.weight = 1.8f;

                buttonsLayout.setLayoutParams(params);
            } else {
                progressBar.setVisibility(GONE);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonsLayout.getLayoutParams();

                params.weight = 2.0f;

                buttonsLayout.setLayoutParams(params);

                // Resetting to 0 means the next time the bar is shown it starts empty rather than
                // at the last value.
                progressBar.setProgress(0);
            }

            // Asks for a new layout pass so the new weight takes effect.
            buttonsLayout.requestLayout();
        }
    }

    public void setWebViewActionBarListener(PageActionListener listener) {
        this.listener = listener;
    }
}
