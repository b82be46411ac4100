/*
 * Request body carrying one message string. It has no getters, so the value leaves only through
 * serialization.
 */
package com.valtevo.lostoncampus.Database.Models.UZoo;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a comment report. Gson writes it as a single "message" key, the key the Volley client's
 * feedback request also sends.
 */
public class CommentFeedback {

    @SerializedName("message")
    String message;

    public CommentFeedback(String message) {
        this.message = message;
    }
}
