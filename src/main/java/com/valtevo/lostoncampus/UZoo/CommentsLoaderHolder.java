/*
 * Finds the comments loading indicator inside a given view and keeps it so callers can get it back
 * through a getter.
 */
package com.valtevo.lostoncampus.UZoo;

import android.view.View;

import com.valtevo.lostoncampus.R;
import com.wang.avi.AVLoadingIndicatorView;

public class CommentsLoaderHolder {

    private AVLoadingIndicatorView loader;

    public CommentsLoaderHolder(View loaderView) {
        this.loader = (AVLoadingIndicatorView) loaderView.findViewById(R.id.uzoo_comments_loader);
    }

    public AVLoadingIndicatorView getLoader() {
        return loader;
    }
}
