/*
 * Inflates the root comment layout into itself. It also stores the context and the shared
 * preferences file whose name comes from the PREFS_NAME string resource.
 */
package com.valtevo.lostoncampus.UZoo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valtevo.lostoncampus.R;

public class UZooCommentRoot extends RelativeLayout {

    View rootCommentView;

    Context context;
    SharedPreferences preferences;

    public UZooCommentRoot(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        rootCommentView = inflate(context, R.layout.uzoo_comment_root, this);

        this.context = context;

        preferences = context.getSharedPreferences(context.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    }
}
