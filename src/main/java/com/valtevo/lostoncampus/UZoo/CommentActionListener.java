/*
 * Callback for acting on a comment at a list index, or for cancelling the action.
 */
package com.valtevo.lostoncampus.UZoo;

import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;

public interface CommentActionListener {

    void onCommentAction(Comment comment, int index);

    void onCancel();
}
