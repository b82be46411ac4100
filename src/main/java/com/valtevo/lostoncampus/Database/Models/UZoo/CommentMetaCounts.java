/*
 * Carries the total comment count from the counts part of comment metadata; Gson fills it from the
 * total_comments key.
 */
package com.valtevo.lostoncampus.Database.Models.UZoo;

import com.google.gson.annotations.SerializedName;

public class CommentMetaCounts {

    @SerializedName("total_comments")
    int totalComments;

    @Override
    public String toString() {
        return "CommentMetaCounts{" +
                "totalComments=" + totalComments +
                '}';
    }
}
