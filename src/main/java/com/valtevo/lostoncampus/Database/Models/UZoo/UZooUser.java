/*
 * Describes the author of a UZoo comment with an id, first name and campus id, filled either by
 * Gson through the @SerializedName keys or by the JSONObject constructor; being Serializable lets
 * it go along with a serialized Comment.
 */
package com.valtevo.lostoncampus.Database.Models.UZoo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UZooUser implements Serializable {

    @SerializedName("id")
    private long id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("campus_id")
    private int campusId;

    public UZooUser() {
    }

    public int getCampusId() {
        return campusId;
    }

    public String getFirstName() {
        return firstName;
    }

    public long getId() {
        return id;
    }

    public void setCampusId(int campusId) {
        this.campusId = campusId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "UZooUser{" +
                "id=" + id +
                ", firstName='" + firstName + '\'' +
                ", campusId=" + campusId +
                '}';
    }

    /**
     * Absent or JSON-null keys leave id and campusId at 0 and firstName null; a value of the wrong
     * type throws JSONException, which also ends parsing of the Comment that contains this user.
     */
    public UZooUser(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("id")) {
            id = jsonObject.getLong("id");
        }
        if (!jsonObject.isNull("first_name")) {
            firstName = jsonObject.getString("first_name");
        }
        if (!jsonObject.isNull("campus_id")) {
            campusId = jsonObject.getInt("campus_id");
        }
    }
}
