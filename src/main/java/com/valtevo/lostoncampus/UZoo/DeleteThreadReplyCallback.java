/*
 * Handles the server's answer to deleting a reply. On success it drops the reply from the parent
 * comment's child list, notifies the adapter's listener, and then posts a runnable that removes
 * the row at the captured position on the UI thread. Start and error are ignored, so a failed
 * delete changes neither the data nor the rows.
 */
package com.valtevo.lostoncampus.UZoo;

import android.app.Activity;

import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;
import com.valtevo.lostoncampus.model.ApiAction;
import com.valtevo.lostoncampus.model.ApiCallback;

import org.json.JSONObject;

/**
 * The thread (ThreadCommentAdapter) form of DeleteReplyCallback: it also tells the listener a reply was
 * removed, and removes the row with RemoveThreadReplyRunnable.
 */
class DeleteThreadReplyCallback implements ApiCallback {
    final ThreadCommentAdapter adapter;
    final Comment parent;
    final Comment reply;
    /**
     * The list index captured when the delete was requested. The row removed later is whatever
     * reply sits at that index then.
     */
    final int position;

    DeleteThreadReplyCallback(ThreadCommentAdapter adapter, Comment parent, Comment reply, int position) {
        this.adapter = adapter;
        this.parent = parent;
        this.reply = reply;
        this.position = position;
    }

    @Override
    public void onSuccess(ApiAction action, JSONObject responseObject) {
        // Finds the reply in the parent's children by id and removes only the first match. If none
        // matches, the list is unchanged.
        for (int i = 0; i < parent.getChildren().size(); i++) {
            if (parent.getChildren().get(i).getId() == reply.getId()) {
                parent.getChildren().remove(i);
                break;
            }
        }
        // The listener is notified on the callback's thread, before the row itself is removed on
        // the UI thread.
        if (adapter.listener != null) {
            adapter.listener.onReplyRemoved();
        }

        ((Activity) adapter.context).runOnUiThread(new RemoveThreadReplyRunnable(this));
    }

    @Override
    public void onStart(ApiAction action) {

    }

    /**
     * A failed delete leaves the parent's children and the displayed rows untouched, and shows no
     * feedback.
     */
    @Override
    public void onError(ApiAction action, String message) {

    }
}
