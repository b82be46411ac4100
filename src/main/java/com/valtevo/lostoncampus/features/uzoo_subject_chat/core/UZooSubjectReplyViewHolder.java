/*
 * Extends the comment row with a divider that the data source can show or hide; the text setters
 * and click handling are inherited. The constructor binds a second time after the superclass has
 * bound the inherited views. That second bind fills the reply-only fields, including a replyButton
 * that shadows the superclass field of the same id.
 */
package com.valtevo.lostoncampus.features.uzoo_subject_chat.core;

import android.content.res.AssetManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.valtevo.lostoncampus.R;

public class UZooSubjectReplyViewHolder extends UZooSubjectCommentViewHolder {

    @BindView(R.id.uzooCommentReplyButton)
    View replyButton;

    @BindView(R.id.uzoo_reply_divider)
    View divider;

    private View replyRootView;

    public UZooSubjectReplyViewHolder(View view, Picasso picasso, CommentClickListener actionListener, AssetManager assetManager) {
        super(view, picasso, actionListener, assetManager);
        ButterKnife.bind(this, view);
        this.replyRootView = view;
    }

    public void hideDivider() {
        divider.setVisibility(View.GONE);
    }

    public void showDivider() {
        divider.setVisibility(View.VISIBLE);
    }
}
