package com.valtevo.lostoncampus.UZoo;

import android.app.AlertDialog;
import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener clickListener;
    final AlertDialog dialog;

    CancelDeleteListener(DeleteClickListener clickListener, AlertDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only closes the confirmation. Nothing is sent and the list is unchanged.
        this.dialog.dismiss();
    }
}
