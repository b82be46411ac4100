package com.valtevo.lostoncampus.UZoo;

import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valtevo.lostoncampus.Database.Models.Subjects.UserSubject;
import com.valtevo.lostoncampus.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Adapter over UserSubject rows. The list passed in is kept by reference, not copied.
 */
public class SubjectAdapter extends RecyclerView.Adapter<SubjectViewHolder> {

    AssetManager assets;

    List<UserSubject> subjects = new ArrayList<>();
    UserSubjectListener listener;

    OnItemClickListener itemClickListener;

    /**
     * The listener may be null until setListener gives one.
     */
    public SubjectAdapter(List<UserSubject> items, final UserSubjectListener listener, AssetManager assets) {
        this.subjects = items;
        this.listener = listener;

        // The handler reads the listener and subjects fields at click time, so rows made before
        // setListener reach the new listener, and after setSubjects a position indexes the new
        // list. A row tapped while the list changes has no position and is ignored.
        itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position != RecyclerView.NO_POSITION)
                    SubjectAdapter.this.listener.onSubjectSelected(subjects.get(position));
            }
        };

        this.assets = assets;
    }

    @Override
    public void onBindViewHolder(SubjectViewHolder holder, int position) {
        UserSubject subject = subjects.get(position);
        // Logs every bind under the tag "SubChat".
        Timber.tag("SubChat").i("Item bound: " + subject.toString());

        holder.setCode(subject.getSubject().getCode());
        holder.setName(subject.getSubject().getName());
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_uzoo_subject_dialog, parent, false);

        // Replaces the inflated layout params so each row fills the width and wraps its height.
        view.setLayoutParams(
                new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                )
        );

        SubjectViewHolder holder = new SubjectViewHolder(view, itemClickListener, assets);

        return holder;
    }

    /**
     * A null listener leaves the previous listener in place.
     */
    public void setListener(final UserSubjectListener listener) {
        if (listener != null) this.listener = listener;
    }

    /**
     * subjects must not be null, since it is logged before being stored. The list is kept by
     * reference.
     */
    public void setSubjects(List<UserSubject> subjects) {
        Timber.tag("SubChat").i("Setting items: " + subjects.toString());
        this.subjects = subjects;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }
}
