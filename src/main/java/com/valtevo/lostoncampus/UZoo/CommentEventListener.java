/*
 * Three argument-free notifications for comment updates, vote changes and reply removals.
 */
package com.valtevo.lostoncampus.UZoo;

public interface CommentEventListener {
    void onCommentUpdated();

    void onVoteChanged();

    void onReplyRemoved();
}
