/*
 * Holds the views of one comment row and offers setters that the data source calls while binding.
 * ButterKnife injects the views in the constructor. The love, reply and more controls each report
 * the row's current adapter position to the shared CommentClickListener. The header line joins the
 * author name and the date, so setAuthorName and setDateText each keep the other's last value and
 * rewrite the whole line.
 */
package com.valtevo.lostoncampus.features.uzoo_subject_chat.core;

import android.content.res.AssetManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.UZoo.UZooAvatarView;
import com.valtevo.lostoncampus.common.BaseViewHolder;

public class UZooSubjectCommentViewHolder extends BaseViewHolder {

    @BindView(R.id.uzoo_comment_name_date_txt)
    TextView titleInfo;

    @BindView(R.id.uzoo_comment_body_text)
    TextView bodyText;

    @BindView(R.id.uzoo_comment_more)
    ImageView moreImage;

    @BindView(R.id.uzoo_comment_love)
    View loveContainer;

    @BindView(R.id.uzoo_comment_love_icon)
    ImageView loveIcon;


    @BindView(R.id.uzoo_comment_love_count)
    TextView loveCount;

    @BindView(R.id.uzoo_comment_avatar)
    UZooAvatarView avatarView;

    @BindView(R.id.uzooCommentReplyButton)
    View replyButton;

    @BindView(R.id.uzoo_reply_text)
    TextView replyText;

    /**
     * This name is shown until setAuthorName is called. Holders are recycled, so once set, a name
     * stays from an earlier row unless binding sets it again.
     */
    private String authorName = "Anonymous";
    private String dateText = "";




    private View rootView;
    private CommentClickListener actionListener;
    private AssetManager assetManager;
    private Picasso picasso;


    public UZooSubjectCommentViewHolder(View view,
                                        Picasso picasso,
                                        CommentClickListener actionListener,
                                        AssetManager assetManager) {
        super(view);
        // Binding must happen before the listeners below are attached, because the view fields are
        // null until then.
        ButterKnife.bind(this, view);
        this.rootView = view;
        this.picasso = picasso;
        this.actionListener = actionListener;
        this.assetManager = assetManager;

        replyText.setText("Reply");
        // Each lambda receives the clicked view as view1, which is separate from the constructor's
        // view parameter.
        loveContainer.setOnClickListener(view1 -> onLoveClicked(actionListener, view1));
        replyButton.setOnClickListener(view1 -> onReplyClicked(actionListener, view1));
        moreImage.setOnClickListener(view1 -> onMoreClicked(actionListener, view1));
    }

    private void onLoveClicked(CommentClickListener actionListener, View v) {
        // The position is read when the click happens, not when the holder is built, so it follows
        // the row across recycling. It can be RecyclerView.NO_POSITION (-1) while the row is being
        // removed.
        actionListener.onLoveClicked(getAdapterPosition());
    }

    private void onReplyClicked(CommentClickListener actionListener, View v) {
        actionListener.onReplyClicked(getAdapterPosition());
    }

    private void onMoreClicked(CommentClickListener actionListener, View v) {
        actionListener.onMoreClicked(getAdapterPosition());
    }



    /**
     * If Picasso cannot load the URL, the unknown_avatar drawable is shown in the avatar image
     * instead.
     */
    public void loadAvatar(String url) {
        picasso
                .load(url)
                .error(rootView.getContext().getDrawable(R.drawable.unknown_avatar))
                .into(avatarView.getAvatarImage());
    }


    public void setBodyText(String body) {
        bodyText.setText(body);
    }

    public void setDateText(String date) {
        dateText = date;
        // With the default author name and a date of "3h", the header reads "Anonymous · 3h".
        titleInfo.setText(String.format("%s · %s", authorName, date));
    }

    public void showLoved() {
        loveIcon.setImageDrawable(rootView.getContext().getDrawable(R.drawable.uzoo_love_icon_red));
    }

    public void showUnloved() {
        loveIcon.setImageDrawable(rootView.getContext().getDrawable(R.drawable.uzoo_love_icon_empty_red));
    }

    public void setAuthorName(String author) {
        authorName = author;
        // The date stored by setDateText is reused here, so the two setters can be called in
        // either order.
        titleInfo.setText(String.format("%s · %s", authorName, dateText));
    }

    public void setLoveCount(int count) {
        // A count of 5 displays as "+5", and 0 displays as "+0".
        String countStr = "+" + count;
        loveCount.setText(countStr);
    }


}
