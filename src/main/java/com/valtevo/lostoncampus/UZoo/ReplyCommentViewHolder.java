/*
 * Holds a reply row's views: all of a comment row's views plus a divider found by its own id.
 */
package com.valtevo.lostoncampus.UZoo;

import android.view.View;

import com.valtevo.lostoncampus.R;

public class ReplyCommentViewHolder extends CommentViewHolder {

    private View divider;

    public ReplyCommentViewHolder(View view) {
        super(view);

        divider = view.findViewById(R.id.uzoo_reply_divider);
    }

    public View getDivider() { return divider; }

}
