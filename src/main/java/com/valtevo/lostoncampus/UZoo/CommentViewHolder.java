/*
 * Looks up the views of one comment row once, in the constructor, and hands them out through
 * getters. Binding code can then fill the row without searching the view tree again.
 */
package com.valtevo.lostoncampus.UZoo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtevo.lostoncampus.R;

public class CommentViewHolder {

    private TextView nameDateText;
    private TextView bodyText;
    private ImageView moreButton;
    private View loveContainer;
    private ImageView loveIcon;
    private TextView loveCountText;
    private UZooAvatarView avatarView;
    private View replyButton;
    private TextView replyText;

    /**
     * Every id is looked up under the given row view except the love icon and the love count,
     * which are looked up inside the love container. That container must therefore exist in the
     * layout; any other missing id just leaves its getter returning null.
     */
    public CommentViewHolder(View view) {
        nameDateText = (TextView) view.findViewById(R.id.uzoo_comment_name_date_txt);
        bodyText = (TextView) view.findViewById(R.id.uzoo_comment_body_text);
        moreButton = (ImageView) view.findViewById(R.id.uzoo_comment_more);
        loveContainer = view.findViewById(R.id.uzoo_comment_love);
        loveIcon = (ImageView) loveContainer.findViewById(R.id.uzoo_comment_love_icon);
        loveCountText = (TextView) loveContainer.findViewById(R.id.uzoo_comment_love_count);
        avatarView = (UZooAvatarView) view.findViewById(R.id.uzoo_comment_avatar);
        replyButton = view.findViewById(R.id.uzooCommentReplyButton);
        replyText = (TextView) view.findViewById(R.id.uzoo_reply_text);
    }

    public UZooAvatarView getAvatarView() { return avatarView; }

    public TextView getBodyText() { return bodyText; }

    public View getLoveContainer() { return loveContainer; }

    public TextView getLoveCountText() { return loveCountText; }

    public ImageView getLoveIcon() { return loveIcon; }

    public ImageView getMoreButton() { return moreButton; }

    public View getReplyButton() { return replyButton; }

    public TextView getReplyText() { return replyText; }

    public TextView getNameDateText() { return nameDateText; }

}
