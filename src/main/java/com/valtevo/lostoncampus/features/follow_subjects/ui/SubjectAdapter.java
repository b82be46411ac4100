/*
 * Feeds the search result rows into a RecyclerView. It reads the count and each row's content from
 * the FollowSubjectsDataSource, inflates a list item for each holder, and passes along the
 * selection listener and assets. Taps come back through SubjectSelectionListener with the row's
 * position.
 */
package com.valtevo.lostoncampus.features.follow_subjects.ui;

import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valtevo.lostoncampus.R;

public class SubjectAdapter extends RecyclerView.Adapter<SubjectViewHolder> {

    private FollowSubjectsDataSource dataSource;
    private SubjectSelectionListener listener;
    private AssetManager assets;

    public SubjectAdapter(FollowSubjectsDataSource dataSource, SubjectSelectionListener listener, AssetManager assets) {
        this.dataSource = dataSource;
        this.assets = assets;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SubjectViewHolder holder, int position) {
        // The data source sets the code, the name and the plus or minus indicator for the row.
        dataSource.bindSubject(holder, position);
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_follow_subjects, parent, false);

        return new SubjectViewHolder(view, listener, assets);

    }

    @Override
    public int getItemCount() {
        // Reads the count live from the data source, so after a search or follow change the owner
        // must call notifyDataSetChanged.
        return dataSource.getSubjectCount();
    }
}
