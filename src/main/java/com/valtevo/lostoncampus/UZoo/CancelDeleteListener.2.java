package com.valtevo.lostoncampus.UZoo;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Closes the confirmation without deleting anything. The menu was already dismissed, so nothing
 * else stays open.
 */
class CancelDeleteListener implements DialogInterface.OnClickListener {
    final DeleteMenuClickListener menuListener;
    final AlertDialog confirmDialog;

    CancelDeleteListener(DeleteMenuClickListener menuListener, AlertDialog confirmDialog) {
        this.menuListener = menuListener;
        this.confirmDialog = confirmDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        confirmDialog.dismiss();
    }
}
