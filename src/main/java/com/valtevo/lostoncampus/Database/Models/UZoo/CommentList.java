package com.valtevo.lostoncampus.Database.Models.UZoo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds one page of comments together with its metadata; it has no JSON constructor and is filled
 * by Gson through the data and meta keys or by the setters.
 */
public class CommentList {
    @SerializedName("data")
    List<Comment> comments;
    @SerializedName("meta")
    CommentMeta meta;

    public List<Comment> getComments() {
        return comments;
    }

    public CommentMeta getMeta() {
        return meta;
    }

    public void setComments(List<Comment> data) {
        this.comments = data;
    }

    public void setMeta(CommentMeta meta) {
        this.meta = meta;
    }

    @Override
    public String toString() {
        return "CommentList{" +
                "comments=" + comments +
                ", meta=" + meta +
                '}';
    }
}
