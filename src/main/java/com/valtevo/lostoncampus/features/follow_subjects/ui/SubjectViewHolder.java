/*
 * Holds one row of the search results: a subject name and code in a book-weight font, and an
 * indicator that shows a minus when the subject is followed and a plus when it is not. A tap
 * anywhere on the row reports its current adapter position to the SubjectSelectionListener, which
 * decides whether to follow or unfollow. The typeface is loaded from assets once for each holder
 * and shared by both text views. Both icons are fetched up front so that later rebinding only
 * swaps drawables.
 */
package com.valtevo.lostoncampus.features.follow_subjects.ui;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtevo.lostoncampus.R;

public class SubjectViewHolder extends RecyclerView.ViewHolder {

    private AssetManager assets;
    private SubjectSelectionListener listener;

    TextView nameView;
    TextView codeView;
    ImageView indicator;

    /**
     * Loaded once in the constructor and reused on every bind.
     */
    Drawable minusIcon;
    Drawable plusIcon;

    public SubjectViewHolder(View itemView, SubjectSelectionListener listener, AssetManager assets) {
        super(itemView);

        this.listener = listener;
        this.assets = assets;

        Typeface bookTypeface = Typeface.createFromAsset(this.assets, "fonts/Gotham-Book.ttf");

        nameView = (TextView) itemView.findViewById(R.id.textViewFollowSubjectsListItemName);
        nameView.setTypeface(bookTypeface);
        codeView = (TextView) itemView.findViewById(R.id.textViewFollowSubjectsListItemCode);
        codeView.setTypeface(bookTypeface);
        indicator = (ImageView) itemView.findViewById(R.id.imageViewFollowSubjectsListItemIndicator);

        minusIcon = itemView.getContext().getDrawable(R.drawable.minus_icon);
        plusIcon = itemView.getContext().getDrawable(R.drawable.plus_icon);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole row is clickable, and the position is read when the tap happens.
                listener.toggleSubject(getAdapterPosition());
            }
        });
    }

   /**
    * Called on every bind, so a recycled row never keeps the previous subject's icon.
    */
   public void setFollowed(boolean isFollowed) {
        if (isFollowed) {
            indicator.setImageDrawable(minusIcon);
        } else {
            indicator.setImageDrawable(plusIcon);
        }
   }

   public void setCode(String code) {
        codeView.setText(code);
   }

   public void setName(String name) {
        nameView.setText(name);
   }

}
