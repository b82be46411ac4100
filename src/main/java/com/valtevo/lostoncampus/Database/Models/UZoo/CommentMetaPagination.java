/*
 * Holds the pagination block of a comment list: total and per-page counts, current page, page
 * count and optional next/previous links. It is built either by Gson from the @SerializedName keys
 * or by the JSONObject constructor, which reads the same keys and nests a
 * CommentMetaPaginationLinks when links is an object.
 */
package com.valtevo.lostoncampus.Database.Models.UZoo;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentMetaPagination {
    @SerializedName("total")
    private int totalComments;
    @SerializedName("count")
    private int commentCount;
    @SerializedName("per_page")
    private int perPage;
    @SerializedName("current_page")
    private int currentPage;
    @SerializedName("total_pages")
    private int totalPages;
    @SerializedName("links")
    private CommentMetaPaginationLinks links;



    public CommentMetaPaginationLinks getLinks() {
        return links;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPerPage() {
        return perPage;
    }

    public int getTotalComments() {
        return totalComments;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setLinks(CommentMetaPaginationLinks links) {
        this.links = links;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    @Override
    public String toString() {
        return "CommentMetaPagination{" +
                "totalComments=" + totalComments +
                ", commentCount=" + commentCount +
                ", perPage=" + perPage +
                ", currentPage=" + currentPage +
                ", totalPages=" + totalPages +
                ", links=" + links +
                '}';
    }

    /**
     * Each numeric key is copied only when it is present and not JSON null, so {"total": 12,
     * "per_page": 10} gives totalComments 12, perPage 10 and commentCount, currentPage and
     * totalPages 0.
     */
    public CommentMetaPagination(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("total")) {
            totalComments = jsonObject.getInt("total");
        }
        if (!jsonObject.isNull("count")) {
            commentCount = jsonObject.getInt("count");
        }
        if (!jsonObject.isNull("per_page")) {
            perPage = jsonObject.getInt("per_page");
        }
        if (!jsonObject.isNull("current_page")) {
            currentPage = jsonObject.getInt("current_page");
        }
        if (!jsonObject.isNull("total_pages")) {
            totalPages = jsonObject.getInt("total_pages");
        }
        if (!jsonObject.isNull("links")) {
            // links can hold a JSON array instead of an object; in that case, for example "links":
            // [], it is skipped and links stays null, so callers of getLinks must handle null.
            // Without this check getJSONObject would throw JSONException on the array and end the
            // whole pagination parse.
            if (!(jsonObject.get("links") instanceof JSONArray)) {
                links = new CommentMetaPaginationLinks(jsonObject.getJSONObject("links"));
            }
        }

    }
}
