/*
 * Models one comment from the UZoo comment data: its author, avatar, vote count, timestamps kept
 * as raw strings, the item it is attached to, and its replies. It is filled either by Gson through
 * the @SerializedName keys or by the JSONObject constructor. That constructor builds nested
 * UZooUser and UZooAvatar objects and calls itself for each child, so a whole reply tree is parsed
 * in one call. Like its nested user and avatar, it is Serializable, so the whole tree can go
 * through Java serialization.
 */
package com.valtevo.lostoncampus.Database.Models.UZoo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Serializable {
    @SerializedName ("id")
    private long id;
    private String name;
    @SerializedName ("content")
    private String content;
    @SerializedName("votes_count")
    private int votes;
    @SerializedName ("created_at")
    private String createdAt;
    @SerializedName("deleted_at")
    private String deletedAt;
    @SerializedName("updated_at")
    private String updatedAt;
    @SerializedName("user")
    private UZooUser user;
    /**
     * Initialized here so that a Comment made by either constructor starts with a non-null, empty
     * list the JSON constructor can append to; setChildren replaces the list outright.
     */
    @SerializedName("children")
    private ArrayList<Comment> children = new ArrayList<>();
    @SerializedName("avatar")
    private UZooAvatar uZooAvatar;
    @SerializedName("commentable_id")
    private int commentableId;
    @SerializedName("commentable_type")
    private String commentableType;



    public ArrayList<Comment> getChildren() {
        return children;
    }

    public int getCommentableId() {
        return commentableId;
    }

    public String getCommentableType() {
        return commentableType;
    }

    public String getContent() {
        return content;
    }



    public String getCreatedAt() {
        return createdAt;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public UZooUser getUser() {
        return user;
    }

    public int getVotes() {
        return votes;
    }


    public UZooAvatar getuZooAvatar() {
        return uZooAvatar;
    }

    public void setChildren(ArrayList<Comment> children) {
        this.children = children;
    }

    public void setCommentableId(int commentableId) {
        this.commentableId = commentableId;
    }

    public void setCommentableType(String commentableType) {
        this.commentableType = commentableType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUser(UZooUser user) {
        this.user = user;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }


    public void setuZooAvatar(UZooAvatar uZooAvatar) {
        this.uZooAvatar = uZooAvatar;
    }

    @Override
    public String toString() {
        return "Comment{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", content='" + content + '\'' +
                ", votes=" + votes +
                ", createdAt='" + createdAt + '\'' +
                ", deletedAt='" + deletedAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", user=" + user +
                ", children=" + children +
                ", uZooAvatar=" + uZooAvatar +
                ", commentableId=" + commentableId +
                ", commentableType='" + commentableType + '\'' +
                '}';
    }

    /**
     * Reads each key only when it is present and not JSON null, so missing keys leave id, votes
     * and commentableId at 0 and the strings, user and avatar at null. A failure in any nested
     * parse, including one in a child several levels down, throws JSONException out of this
     * constructor, and the whole comment is discarded.
     */
    public Comment(JSONObject jsonObject) throws JSONException {
        if(!jsonObject.isNull("id"))
        {
            id = jsonObject.getLong("id");
        }
        if(!jsonObject.isNull("content"))
        {
            content = jsonObject.getString("content");
        }
        if(!jsonObject.isNull("votes_count"))
        {
            votes = jsonObject.getInt("votes_count");
        }
        if(!jsonObject.isNull("created_at"))
        {
            createdAt = jsonObject.getString("created_at");
        }
        if(!jsonObject.isNull("deleted_at"))
        {
            deletedAt = jsonObject.getString("deleted_at");
        }
        if(!jsonObject.isNull("updated_at"))
        {
            updatedAt = jsonObject.getString("updated_at");
        }
        if(!jsonObject.isNull("user"))
        {
            user = new UZooUser(jsonObject.getJSONObject("user"));
        }
        if(!jsonObject.isNull("commentable_id"))
        {
            commentableId = jsonObject.getInt("commentable_id");
        }
        if(!jsonObject.isNull("commentable_type"))
        {
            commentableType = jsonObject.getString("commentable_type");
        }
        if(!jsonObject.isNull("children"))
        {
            JSONArray jsonChildren = jsonObject.getJSONArray("children");
            // Each child is parsed by this same constructor, so replies nest to any depth; with
            // two children, one of which has a single reply, children.size() is 2 and the child
            // with the reply holds a list of one.
            for (int i = 0; i < jsonChildren.length();i++) {
                children.add(new Comment(jsonChildren.getJSONObject(i)));
            }
        }
        // The avatar is read from the comment object itself, not from the nested user.
        if(!jsonObject.isNull("avatar"))
        {
            JSONObject jsonavatar = jsonObject.getJSONObject("avatar");
            uZooAvatar = new UZooAvatar(jsonavatar);
        }
    }

    public Comment() {
    }
}
