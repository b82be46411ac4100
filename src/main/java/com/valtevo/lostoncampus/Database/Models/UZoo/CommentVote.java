/*
 * Holds a vote result for one comment, pairing the comment id with its votes value; it has no JSON
 * constructor and is filled by Gson from the votes and comment_id keys or by the setters.
 */
package com.valtevo.lostoncampus.Database.Models.UZoo;

import com.google.gson.annotations.SerializedName;

public class CommentVote {
    @SerializedName("votes")
    int votes;
    @SerializedName("comment_id")
    int commentId;

    public int getCommentId() {
        return commentId;
    }

    public int getVotes() {
        return votes;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    @Override
    public String toString() {
        return "CommentVote{" +
                "commentId=" + commentId +
                ", votes=" + votes +
                '}';
    }
}
