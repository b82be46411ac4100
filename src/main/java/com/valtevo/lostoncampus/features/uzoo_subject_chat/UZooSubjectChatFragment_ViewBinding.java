/*
 * Binds the fragment's view fields to the views of its inflated layout, and later releases them.
 * The constructor looks up each of the twelve ids in the source view and assigns the result to the
 * matching field. Any id that is absent, or whose view has another type, fails at once. unbind
 * nulls the same twelve fields and may run only once. After that, only the fragment's null-checked
 * uses of textArea and backdrop can run without a NullPointerException.
 */
package com.valtevo.lostoncampus.features.uzoo_subject_chat;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.UZoo.UZooEditText;

/**
 * ButterKnife.bind(this, view) in the fragment's onCreateView creates one of these for the
 * fragment.
 */
public class UZooSubjectChatFragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and the null value marks the binding as already cleared.
   */
  private UZooSubjectChatFragment target;
  
  public UZooSubjectChatFragment_ViewBinding(UZooSubjectChatFragment target, View source) {
    this.target = target;
    
    // Each lookup throws IllegalStateException naming the field when the id is missing or the view
    // has the wrong type, so a layout mismatch fails at bind time.
    target.recyclerCommentList = Utils.findRequiredViewAsType(source, R.id.recyclerUZooSubjectComments, "field 'recyclerCommentList'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbarSubTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_subtitle, "field 'toolbarSubTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.avatarImage = Utils.findRequiredViewAsType(source, R.id.uzoo_comment_create_avatar_img, "field 'avatarImage'", ImageView.class);
    // The layout must use UZooEditText here, because the fragment registers its IME back listener.
    target.textArea = Utils.findRequiredViewAsType(source, R.id.uzoo_comment_area, "field 'textArea'", UZooEditText.class);
    target.commentSendLayout = Utils.findRequiredViewAsType(source, R.id.uzoo_comment_send_layout, "field 'commentSendLayout'", RelativeLayout.class);
    target.commentSendImg = Utils.findRequiredViewAsType(source, R.id.uzoo_comment_send_img, "field 'commentSendImg'", ImageView.class);
    target.commentCreateAvatarLayout = Utils.findRequiredViewAsType(source, R.id.uzoo_comment_create_avatar_layout, "field 'commentCreateAvatarLayout'", RelativeLayout.class);
    target.focusTheif = Utils.findRequiredViewAsType(source, R.id.uzoo_focus_theif, "field 'focusTheif'", EditText.class);
    target.backdrop = Utils.findRequiredViewAsType(source, R.id.uzoo_backdrop, "field 'backdrop'", FrameLayout.class);
  }
  
  @Override
  public void unbind() {
    UZooSubjectChatFragment target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binder no longer keeps the fragment reachable.
    this.target = null;
    
    target.recyclerCommentList = null;
    target.swipeRefreshLayout = null;
    target.toolbarTitle = null;
    target.toolbarSubTitle = null;
    target.toolbar = null;
    target.avatarImage = null;
    target.textArea = null;
    target.commentSendLayout = null;
    target.commentSendImg = null;
    target.commentCreateAvatarLayout = null;
    target.focusTheif = null;
    target.backdrop = null;
  }
}
