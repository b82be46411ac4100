/*
 * Finishes a successful delete on the UI thread by removing the row, notifying any listener and
 * hiding the HUD.
 */
package com.valtevo.lostoncampus.UZoo;

class DeletePostRunnable implements Runnable {
    final DeletePostCallback callback;

    DeletePostRunnable(DeletePostCallback deletePostCallback) {
        callback = deletePostCallback;
    }

    @Override
    public void run() {
        callback.adapter.removeCommentAt(callback.position);
        // The listener is optional, and a null one skips notification.
        if (callback.adapter.listener != null) {
            callback.adapter.listener.onCommentUpdated();
        }
        callback.progressHud.dismiss();
    }
}
