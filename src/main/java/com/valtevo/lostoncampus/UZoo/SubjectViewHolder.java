/*
 * View holder for one subject row in a RecyclerView. It looks up the name, code and indicator
 * views once, gives the text views a font from assets, and forwards row clicks to the given
 * listener as an adapter position. The setters only change the displayed text.
 */
package com.valtevo.lostoncampus.UZoo;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtevo.lostoncampus.R;

public class SubjectViewHolder extends RecyclerView.ViewHolder {

    TextView nameView, codeView;
    ImageView indicatorView;

    public SubjectViewHolder(View itemView, OnItemClickListener onItemClickListener, AssetManager assetManager) {
        super(itemView);

        // The font is loaded from the AssetManager each time a holder is created.
        Typeface bookTypeface = Typeface.createFromAsset(assetManager, "fonts/Gotham-Book.ttf");

        this.nameView = (TextView) itemView.findViewById(R.id.textViewSubjectsListItemName);
        this.nameView.setTypeface(bookTypeface);

        this.codeView = (TextView) itemView.findViewById(R.id.textViewSubjectsListItemCode);
        this.codeView.setTypeface(bookTypeface);

        this.indicatorView = (ImageView) itemView.findViewById(R.id.imageViewSubjectsListItemIndicator);

        // The lambda captures the listener, so the holder never keeps it in a field.
        itemView.setOnClickListener(v -> onItemClicked(onItemClickListener, v));
    }

    private void onItemClicked(OnItemClickListener onItemClickListener, View view) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row's position is
        // unknown, and that value reaches the listener unchanged.
        onItemClickListener.onItemClick(getAdapterPosition());
    }

    public void setCode(String code) {
        this.codeView.setText(code);
    }

    public void setName(String name) {
        this.nameView.setText(name);
    }
}
