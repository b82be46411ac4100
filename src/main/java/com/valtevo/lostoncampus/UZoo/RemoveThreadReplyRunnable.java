/*
 * Removes a deleted reply's row on the UI thread, using the adapter and position held by the
 * callback that posted it.
 */
package com.valtevo.lostoncampus.UZoo;

/**
 * Removes the reply row on the UI thread, using the position captured when the menu was built.
 */
class RemoveThreadReplyRunnable implements Runnable {
    final DeleteThreadReplyCallback callback;

    RemoveThreadReplyRunnable(DeleteThreadReplyCallback deleteReplyCallback) {
        callback = deleteReplyCallback;
    }

    @Override
    public void run() {
        // removeReplyAt only removes reply rows, so if a top-level comment now sits at this index
        // nothing changes.
        callback.adapter.removeReplyAt(callback.position);
    }
}
