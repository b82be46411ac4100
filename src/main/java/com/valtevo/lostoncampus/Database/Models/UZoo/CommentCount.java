/*
 * Gson target holding a single count, which defaults to 0 when the key is absent. toString prints
 * it as CommentCount{count=N}.
 */
package com.valtevo.lostoncampus.Database.Models.UZoo;

import com.google.gson.annotations.SerializedName;

/**
 * Number of comments since a date, read from {"data":{"count":N}} once the envelope is unwrapped.
 */
public class CommentCount {

    @SerializedName("count")
    int count;

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "CommentCount{" +
                "count=" + count +
                '}';
    }
}
