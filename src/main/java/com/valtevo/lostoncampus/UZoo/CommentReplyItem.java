/*
 * Pairs a reply with the comment it answers. The base comment is the parent, so getComment and
 * getParentComment return the same object.
 */
package com.valtevo.lostoncampus.UZoo;

import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;

public class CommentReplyItem extends CommentItem {

    Comment parentComment;
    Comment replyComment;


    public CommentReplyItem(Comment parentComment, Comment replyComment) {
        super(parentComment);
        this.parentComment = parentComment;
        this.replyComment = replyComment;
    }

    public Comment getReplyComment() {
        return replyComment;
    }

    public Comment getParentComment() {
        return parentComment;
    }
}
