/*
 * Feeds the followed-subject chips into a RecyclerView. It reads the count and each chip's content
 * from the FollowSubjectsDataSource, inflates a chip layout for each holder, and passes along the
 * removal listener and the assets used for the chip font.
 */
package com.valtevo.lostoncampus.features.follow_subjects.ui;

import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valtevo.lostoncampus.R;

public class ChipAdapter extends RecyclerView.Adapter<ChipViewHolder> {

    private FollowSubjectsDataSource dataSource;
    private ChipRemoveListener listener;
    private AssetManager assets;

    public ChipAdapter(FollowSubjectsDataSource dataSource, ChipRemoveListener listener, AssetManager assets) {
        this.dataSource = dataSource;
        this.assets = assets;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ChipViewHolder holder, int position) {
        // Asks the data source to fill in the holder, which keeps this adapter free of any list of
        // its own.
        dataSource.bindChip(holder, position);
    }

    @Override
    public ChipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.subject_chip, parent, false);

        return new ChipViewHolder(view, listener, assets);

    }

    @Override
    public int getItemCount() {
        // Reads the count live from the data source, so after the data changes the owner must call
        // notifyDataSetChanged.
        return dataSource.getChipCount();
    }

}
