package com.valtevo.lostoncampus.features.uzoo_subject_chat.core;

import android.view.View;

import butterknife.internal.Utils;

import com.valtevo.lostoncampus.R;

/**
 * Binds the reply holder's own fields after the superclass constructor has bound the inherited
 * comment fields, so a single binder instance covers both layers of the holder.
 */
public class UZooSubjectReplyViewHolder_ViewBinding extends UZooSubjectCommentViewHolder_ViewBinding {
  private UZooSubjectReplyViewHolder target;

  public UZooSubjectReplyViewHolder_ViewBinding(UZooSubjectReplyViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.replyButton = Utils.findRequiredView(source, R.id.uzooCommentReplyButton, "field 'replyButton'");
    target.divider = Utils.findRequiredView(source, R.id.uzoo_reply_divider, "field 'divider'");
  }
}
