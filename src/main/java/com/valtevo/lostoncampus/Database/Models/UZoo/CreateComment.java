/*
 * Request body for posting a comment: Gson writes the given text under the content key.
 */
package com.valtevo.lostoncampus.Database.Models.UZoo;

import com.google.gson.annotations.SerializedName;

public class CreateComment {

    @SerializedName("content")
    String content;




    public CreateComment(String content) {
        this.content = content;
    }


}
