/*
 * Dismisses the delete-confirmation alert when its Cancel button is pressed, so the comment is
 * left untouched. Whichever constructor is used, the dialog it receives ends up in the field that
 * onClick dismisses; the other references are only held.
 */
package com.valtevo.lostoncampus.UZoo;

import android.app.AlertDialog;
import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener clickListener;
    final AlertDialog dialog;
    final DeleteMenuClickListener menuListener;
    final AlertDialog confirmDialog;

    CancelDeleteListener(DeleteClickListener clickListener, AlertDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
        this.menuListener = null;
        this.confirmDialog = dialog;
    }

    CancelDeleteListener(DeleteMenuClickListener menuListener, AlertDialog confirmDialog) {
        this.clickListener = null;
        this.dialog = confirmDialog;
        this.menuListener = menuListener;
        this.confirmDialog = confirmDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With the one construction shown, this is the same alert the Cancel button belongs to, so
        // the callback's own dialog argument is not needed.
        this.dialog.dismiss();
    }
}
