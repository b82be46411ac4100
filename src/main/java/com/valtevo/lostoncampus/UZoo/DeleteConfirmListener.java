/*
 * Runs the confirmed delete. A row the adapter reports as a top-level comment goes through
 * deleteRemoteComment; any other row is treated as a reply and deleted along with the parent taken
 * from that row. The row type is read at confirm time, at the position saved when the report
 * dialog was built.
 */
package com.valtevo.lostoncampus.UZoo;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final DeleteClickListener clickListener;
    final AlertDialog dialog;

    DeleteConfirmListener(DeleteClickListener clickListener, AlertDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (clickListener.adapter.getItemViewType(clickListener.position) == 1) {

            clickListener.adapter.deleteRemoteComment(clickListener.comment, clickListener.position);

        } else {
            // Reply comment
            clickListener.adapter.deleteRemoteReply(((CommentReplyItem) clickListener.adapter.items.get(clickListener.position)).getParentComment(), clickListener.comment, clickListener.position);
        }

        this.dialog.dismiss();
    }
}
