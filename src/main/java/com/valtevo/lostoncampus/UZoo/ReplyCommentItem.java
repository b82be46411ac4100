/*
 * Marks a comment as a reply row; it adds nothing to CommentItem.
 */
package com.valtevo.lostoncampus.UZoo;

import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;

public class ReplyCommentItem extends CommentItem {
    public ReplyCommentItem(Comment comment) {
        super(comment);
    }
}
