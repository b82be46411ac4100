package com.valtevo.lostoncampus.UZoo;

import android.app.AlertDialog;
import android.view.View;

import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;

/**
 * creates an AlertDialog for the user to confirm that they want to delete the comment. The menu dialog is hidden and the confirmation dialog takes it place.
 */
class DeleteMenuClickListener implements View.OnClickListener {
    final ThreadCommentAdapter adapter;
    final AlertDialog moreDialog;
    final int position;
    final Comment comment;

    /**
     * Holds the position and comment as they were when the menu was built. The confirmation acts
     * on that same position.
     */
    DeleteMenuClickListener(ThreadCommentAdapter adapter, AlertDialog moreDialog, int position, Comment comment) {
        this.adapter = adapter;
        this.moreDialog = moreDialog;
        this.position = position;
        this.comment = comment;
    }

    @Override
    public void onClick(View view) {
        // The menu is closed before the confirmation opens, so only one dialog is on screen.
        moreDialog.dismiss();
        final AlertDialog confirmDialog = new AlertDialog.Builder(adapter.context).create();
        confirmDialog.setTitle("Delete Comment");
        confirmDialog.setMessage("Are you sure you want to delete the comment - this cannot be undone!");
        confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Delete", new ThreadDeleteConfirmListener(this, confirmDialog));
        confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new CancelDeleteListener(this, confirmDialog));
        confirmDialog.show();
    }
}
