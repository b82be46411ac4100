/*
 * Groups the pagination and count metadata that comes with a comment list. The JSON constructor
 * reads only the pagination key and builds it with CommentMetaPagination's own constructor. counts
 * is set by Gson through the counts key, has no getter or setter, and is exposed only through
 * toString.
 */
package com.valtevo.lostoncampus.Database.Models.UZoo;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentMeta {

    @SerializedName("pagination")
    private CommentMetaPagination pagination;
    @SerializedName("counts")
    private CommentMetaCounts counts;


    public CommentMetaPagination getPagination() {
        return pagination;
    }

    public void setPagination(CommentMetaPagination pagination) {
        this.pagination = pagination;
    }

    @Override
    public String toString() {
        return "CommentMeta{" +
                "pagination=" + pagination +
                ", counts=" + counts +
                '}';
    }

    public CommentMeta(JSONObject jsonObject) throws JSONException {
        if(!jsonObject.isNull("pagination"))
        {
            pagination = new CommentMetaPagination(jsonObject.getJSONObject("pagination"));
        }
    }
}
