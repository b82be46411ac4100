/*
 * Wraps one Comment so that comment rows of different kinds can share one base type.
 */
package com.valtevo.lostoncampus.UZoo;

import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;

public class CommentItem {
    Comment comment;

    public CommentItem(Comment comment) {
        this.comment = comment;
    }

    public Comment getComment() { return this.comment; }
}
