/*
 * Finishes a reply delete after the server reports success. It removes the first child of the
 * parent whose id matches the reply, then posts RemoveReplyRunnable to the Activity's UI thread to
 * drop the row. A failure changes nothing.
 */
package com.valtevo.lostoncampus.UZoo;

import android.app.Activity;

import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;
import com.valtevo.lostoncampus.model.ApiAction;
import com.valtevo.lostoncampus.model.ApiCallback;

import org.json.JSONObject;

class DeleteReplyCallback implements ApiCallback {
    final CommentAdapter adapter;
    final Comment parentComment;
    final Comment replyComment;
    final int position;

    DeleteReplyCallback(CommentAdapter adapter, Comment parentComment, Comment replyComment, int position) {
        this.adapter = adapter;
        this.parentComment = parentComment;
        this.replyComment = replyComment;
        this.position = position;
    }

    @Override
    public void onStart(ApiAction action) {

    }

    @Override
    public void onSuccess(ApiAction action, JSONObject data) {

        // Removing comment from array manually
        for (int i = 0; i < parentComment.getChildren().size(); i++) {

            // Matching by id, not by object, means a separate copy of the reply is still found;
            // the loop stops at the first match.
            if (parentComment.getChildren().get(i).getId() == replyComment.getId()) {
                parentComment.getChildren().remove(i);
                break;
            }
        }

        ((Activity) adapter.context).runOnUiThread(new RemoveReplyRunnable(this));
    }

    @Override
    public void onError(ApiAction action, String error) {

    }
}
