/*
 * Holds the next and previous page links of a comment list as plain strings, filled by Gson
 * through the same keys or by the JSONObject constructor.
 */
package com.valtevo.lostoncampus.Database.Models.UZoo;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentMetaPaginationLinks {

    @SerializedName("next")
    String next;
    @SerializedName("previous")
    String previous;


    public String getNext() {
        return next;
    }

    public String getPrevious() {
        return previous;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    @Override
    public String toString() {
        return "CommentMetaPaginationLinks{" +
                "next='" + next + '\'' +
                ", previous='" + previous + '\'' +
                '}';
    }

    /**
     * A missing or JSON-null key leaves that link null, so a null from getNext or getPrevious
     * means the payload had no value for it.
     */
    public CommentMetaPaginationLinks(JSONObject jsonObject) throws JSONException {
        if(!jsonObject.isNull("next"))
        {
            next = jsonObject.getString("next");
        }
        if(!jsonObject.isNull("previous"))
        {
            previous = jsonObject.getString("previous");
        }
    }

    /**
     * Gives an empty instance that can be filled with the setters.
     */
    public CommentMetaPaginationLinks() {
    }
}
