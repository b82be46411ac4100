/*
 * Handles the positive button of a delete confirmation: it reads the row position and comment held
 * by a DeleteMenuClickListener, asks that listener's adapter to remove the row according to its
 * view type, then dismisses the dialog.
 */
package com.valtevo.lostoncampus.UZoo;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;

/**
 * Type 1 is a top-level comment, deleted along with its replies. Any other row is a reply, and its
 * parent is passed along so the parent's children list can be updated.
 */
class ThreadDeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteMenuClickListener menuListener;
    final AlertDialog confirmDialog;

    ThreadDeleteConfirmListener(DeleteMenuClickListener menuListener, AlertDialog confirmDialog) {
        this.menuListener = menuListener;
        this.confirmDialog = confirmDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The position saved when the menu opened is reused here, so it must still index the same
        // row when the user confirms.
        if (menuListener.adapter.getItemViewType(menuListener.position) == 1) {
            menuListener.adapter.deleteComment(menuListener.comment, menuListener.position);
        } else {
            // Rows that are not type 1 are cast to CommentReplyItem to reach their parent; a row
            // of any other class throws ClassCastException.
            CommentReplyItem replyComment = (CommentReplyItem) menuListener.adapter.comments.get(menuListener.position);
            Comment parentComment = replyComment.getParentComment();
            menuListener.adapter.deleteReply(parentComment, menuListener.comment, menuListener.position);
        }
        confirmDialog.dismiss();
    }
}
