/*
 * Finds each view that the comment holder needs by resource id, stores it in the matching holder
 * field, and clears those fields again on unbind. The required lookups fail with an exception when
 * an id is missing from the inflated layout, so a layout change breaks binding at once rather than
 * leaving a null field.
 */
package com.valtevo.lostoncampus.features.uzoo_subject_chat.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.UZoo.UZooAvatarView;

public class UZooSubjectCommentViewHolder_ViewBinding implements Unbinder {
  private UZooSubjectCommentViewHolder target;

  public UZooSubjectCommentViewHolder_ViewBinding(UZooSubjectCommentViewHolder target, View source) {
    this.target = target;

    // The AsType lookups also cast the found view to the given class. The text such as "field
    // 'titleInfo'" only names the field in the error message.
    target.titleInfo = Utils.findRequiredViewAsType(source, R.id.uzoo_comment_name_date_txt, "field 'titleInfo'", TextView.class);
    target.bodyText = Utils.findRequiredViewAsType(source, R.id.uzoo_comment_body_text, "field 'bodyText'", TextView.class);
    target.moreImage = Utils.findRequiredViewAsType(source, R.id.uzoo_comment_more, "field 'moreImage'", ImageView.class);
    target.loveContainer = Utils.findRequiredView(source, R.id.uzoo_comment_love, "field 'loveContainer'");
    target.loveIcon = Utils.findRequiredViewAsType(source, R.id.uzoo_comment_love_icon, "field 'loveIcon'", ImageView.class);
    target.loveCount = Utils.findRequiredViewAsType(source, R.id.uzoo_comment_love_count, "field 'loveCount'", TextView.class);
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.uzoo_comment_avatar, "field 'avatarView'", UZooAvatarView.class);
    target.replyButton = Utils.findRequiredView(source, R.id.uzooCommentReplyButton, "field 'replyButton'");
    target.replyText = Utils.findRequiredViewAsType(source, R.id.uzoo_reply_text, "field 'replyText'", TextView.class);
  }

  @Override
  public void unbind() {
    UZooSubjectCommentViewHolder target = this.target;
    // Calling unbind a second time throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail before it touches the holder.
    this.target = null;

    target.titleInfo = null;
    target.bodyText = null;
    target.moreImage = null;
    target.loveContainer = null;
    target.loveIcon = null;
    target.loveCount = null;
    target.avatarView = null;
    target.replyButton = null;
    target.replyText = null;
  }
}
