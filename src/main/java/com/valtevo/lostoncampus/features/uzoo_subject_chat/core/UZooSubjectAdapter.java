/*
 * Shows one subject's comment chat in a RecyclerView with four row kinds: comments, replies, a
 * loading row and an end row. The data source decides how many rows there are and which kind each
 * one is. onCreateViewHolder turns that kind code into an inflated layout and holder.
 * onBindViewHolder passes comment and reply holders back to the data source to be filled. Every
 * comment or reply holder created here gets the same Picasso, click listener and asset manager.
 */
package com.valtevo.lostoncampus.features.uzoo_subject_chat.core;

import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.common.BaseViewHolder;

public class UZooSubjectAdapter extends RecyclerView.Adapter<BaseViewHolder> {


    private UZooSubjectDataSource dataSource;
    private Picasso picasso;
    private CommentClickListener actionListener;
    private AssetManager assetManager;

    public UZooSubjectAdapter(UZooSubjectDataSource dataSource, Picasso picasso, CommentClickListener actionListener, AssetManager assetManager) {
        this.dataSource = dataSource;
        this.picasso = picasso;
        this.actionListener = actionListener;
        this.assetManager = assetManager;
    }


    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int i) {

        // Reply is tested before comment because UZooSubjectReplyViewHolder extends
        // UZooSubjectCommentViewHolder, so a reply would also pass the comment test. Moving the
        // comment branch first would send replies to bindComment.
        if (baseViewHolder instanceof UZooSubjectReplyViewHolder) {

            UZooSubjectReplyViewHolder holder = (UZooSubjectReplyViewHolder) baseViewHolder;
            dataSource.bindReply(holder, i);


        } else if (baseViewHolder instanceof UZooSubjectLoaderViewHolder) {
            // loader rows have nothing to bind
        } else if (baseViewHolder instanceof UZooSubjectEndViewHolder) {
            // end rows have nothing to bind
        } else if (baseViewHolder instanceof UZooSubjectCommentViewHolder) {
            UZooSubjectCommentViewHolder holder = (UZooSubjectCommentViewHolder) baseViewHolder;
            dataSource.bindComment(holder, i);

        }



    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // The view type codes are 0 for a comment, 1 for a reply, 2 for the loader and 3 for the
        // end row. Any other code falls through to the reply layout. These values must match what
        // the data source returns from getItemType.
        switch (i) {

            // Inflating with attachToRoot false lets the parent's layout params apply while
            // leaving the RecyclerView to attach the row itself.
            case 0:
            {
                View cardView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.uzoo_comment_layout, viewGroup, false);
                return new UZooSubjectCommentViewHolder(cardView, picasso, actionListener, assetManager);
            }

            case 1:
            {
                View cardView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.uzoo_comment_reply_layout, viewGroup, false);
                return new UZooSubjectReplyViewHolder(cardView, picasso, actionListener, assetManager);
            }


            case 2:
            {
                View cardView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.uzoo_comment_infinite_loader, viewGroup, false);
                return new UZooSubjectLoaderViewHolder(cardView);
            }
            case 3:
            {
                View cardView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.uzoo_comment_end, viewGroup, false);
                return new UZooSubjectEndViewHolder(cardView);
            }
            default:
            {
                View cardView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.uzoo_comment_reply_layout, viewGroup, false);
                return new UZooSubjectReplyViewHolder(cardView, picasso, actionListener, assetManager);
            }
        }
    }


    @Override
    public int getItemCount() {
        return dataSource.getItemCount();
    }


    @Override
    public int getItemViewType(int position) {
        // The code returned here reaches onCreateViewHolder as its parameter i. For example, 2
        // produces a loader row.
        return dataSource.getItemType(position);

    }


}
