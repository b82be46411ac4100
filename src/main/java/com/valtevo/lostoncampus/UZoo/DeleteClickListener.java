/*
 * Handles the delete row of the report dialog: it closes that dialog, then opens a confirmation
 * alert whose Delete button goes to DeleteConfirmListener and whose Cancel button only dismisses
 * it. The adapter, position and comment are kept here for the confirm listener to read once the
 * delete is confirmed.
 */
package com.valtevo.lostoncampus.UZoo;

import android.app.AlertDialog;
import android.view.View;

import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;

class DeleteClickListener implements View.OnClickListener {

    final CommentAdapter adapter;
    final AlertDialog reportDialog;
    final int position;
    final Comment comment;

    DeleteClickListener(CommentAdapter adapter, AlertDialog reportDialog, int position, Comment comment) {
        this.adapter = adapter;
        this.reportDialog = reportDialog;
        this.position = position;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {

        // The report dialog is closed first so that only the confirmation alert is on screen.
        reportDialog.dismiss();

        final AlertDialog alert = new AlertDialog.Builder(adapter.context).create();
        alert.setTitle("Delete Comment");
        alert.setMessage("Are you sure you want to delete the comment - this cannot be undone!");
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "Delete",
                new DeleteConfirmListener(this, alert));

        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                new CancelDeleteListener(this, alert));

        alert.show();
    }
}
