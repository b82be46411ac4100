/*
 * Runs on the UI thread after a comment delete succeeds, removing the comment and the replies that
 * follow it, then hiding the progress HUD.
 */
package com.valtevo.lostoncampus.UZoo;

class RemoveCommentRunnable implements Runnable {
    final DeleteCommentCallback callback;

    RemoveCommentRunnable(DeleteCommentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // on success removes comment
        callback.adapter.removeCommentAt(callback.position);
        callback.progressHud.dismiss();
    }
}
