/*
 * Removes the deleted reply's row on the UI thread, but only if that row still holds a reply.
 */
package com.valtevo.lostoncampus.UZoo;

class RemoveReplyRunnable implements Runnable {
    final DeleteReplyCallback callback;

    RemoveReplyRunnable(DeleteReplyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.adapter.removeReplyAt(callback.position);
    }
}
