/*
 * An overlay that shows a status line beside a loading indicator and can fade itself away. Each
 * fadeOut method writes the status, waits a start delay, fades to transparent over 500 ms, then
 * restores alpha, sets itself GONE and calls reloadable.onReload(); they differ only in how the
 * delay is chosen. Because alpha is put back to 1 once the overlay is hidden, a later
 * setLoaderVisible(true) shows it fully opaque again.
 */
package com.valtevo.lostoncampus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

public class OverlayLoaderView extends RelativeLayout {

    View view;
    Context context;
    AVLoadingIndicatorView loadingIndicator;
    TextView statusText;

    public OverlayLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this as root, inflate attaches the layout and returns this, so view is the overlay
        // itself and fading it fades everything inside.
        view = inflate(context, R.layout.overlay_loader_view, this);
        this.context = context;

        // Display components
        statusText = (TextView) view.findViewById(R.id.textViewOverlayLoaderStatus);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.aviOverlayLoader);
    }

    /**
     * delay is the wait in milliseconds before the 500 ms fade begins.
     */
    public void fadeOutAfterDelay(String status, int delay, final Reloadable reloadable) {
        // Update the status text
        setStatus(status);

        // Animate and fade out
        view.animate().alpha(0f).setDuration(500).setStartDelay(delay).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Alpha is restored while the overlay is being hidden, so the reset is never seen
                // but the next show starts opaque.
                view.setAlpha(1);
                setVisibility(GONE);

                // Runs after the overlay is hidden; a null reloadable throws here, at the end of
                // the animation rather than at the call.
                reloadable.onReload();
            }
        });
    }

    public void fadeOutDefault(String status, final Reloadable reloadable) {
        // Update the status text
        setStatus(status);

        // Animate and fade out
        view.animate().alpha(0f).setDuration(500).setStartDelay(750).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setAlpha(1);
                setVisibility(GONE);

                reloadable.onReload();
            }
        });
    }


    /**
     * isShort true waits 750 ms, the same as fadeOutDefault; false waits 1500 ms.
     */
    public void fadeOutShortOrLong(String status, boolean isShort, final Reloadable reloadable) {
        // Update the status text
        setStatus(status);

        // Delay before the fade starts
        int startDelay;

        // Set the start delay of the fade in milliseconds
        if (isShort) {
            startDelay = 750;
        } else {
            startDelay = 1500;
        }

        // Animate and fade out
        view.animate().alpha(0f).setDuration(500).setStartDelay(startDelay).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setAlpha(1);
                setVisibility(GONE);

                reloadable.onReload();
            }
        });
    }

    public void setLoaderVisible(boolean visible) {
        if (visible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public void setStatus(String status) {
        // Guards against a layout without the status TextView, where findViewById returned null.
        if (statusText != null) {
            statusText.setText(status);
        }
    }
}
