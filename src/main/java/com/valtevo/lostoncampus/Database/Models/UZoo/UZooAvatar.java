/*
 * Describes an avatar in the UZoo comment data: an id, a display name, prefix, colour and animal
 * parts, three image strings by size, and a campus id. It is filled either by Gson or by the
 * JSONObject constructor, and being Serializable lets it go along with a serialized Comment.
 */
package com.valtevo.lostoncampus.Database.Models.UZoo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UZooAvatar implements Serializable {
    private long id;
    @SerializedName("name")
    private String name;
    private String prefix;
    private String colour;
    private String animal;
    @SerializedName("small")
    private String small;
    @SerializedName("medium")
    private String medium;
    @SerializedName("large")
    private String large;
    @SerializedName("campus_id")
    private int campusId;

    public UZooAvatar() {
    }

    public String getAnimal() {
        return animal;
    }

    public int getCampusId() {
        return campusId;
    }

    public String getColour() {
        return colour;
    }

    public long getId() {
        return id;
    }

    public String getLarge() {
        return large;
    }

    public String getMedium() {
        return medium;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSmall() {
        return small;
    }

    public void setAnimal(String animal) {
        this.animal = animal;
    }

    public void setCampusId(int campusId) {
        this.campusId = campusId;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    /**
     * Leaves out id, prefix, colour and animal.
     */
    @Override
    public String toString() {
        return "UZooAvatar{" +
                "name='" + name + '\'' +
                ", small='" + small + '\'' +
                ", medium='" + medium + '\'' +
                ", large='" + large + '\'' +
                ", campusId=" + campusId +
                '}';
    }

    /**
     * Copies each key only when it is present and not JSON null; for example {"animal": "owl",
     * "campus_id": 3} gives animal "owl", campusId 3, id 0 and every other string null. A value of
     * the wrong type, such as a non-numeric campus_id, throws JSONException, which also stops any
     * Comment being built around this avatar.
     */
    public UZooAvatar(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("id")) {
            id = jsonObject.getLong("id");
        }
        if (!jsonObject.isNull("name")) {
            name = jsonObject.getString("name");
        }
        if (!jsonObject.isNull("prefix")) {
            prefix = jsonObject.getString("prefix");
        }
        if (!jsonObject.isNull("colour")) {
            colour = jsonObject.getString("colour");
        }
        if (!jsonObject.isNull("animal")) {
            animal = jsonObject.getString("animal");
        }
        if (!jsonObject.isNull("small")) {
            small = jsonObject.getString("small");
        }
        if (!jsonObject.isNull("medium")) {
            medium = jsonObject.getString("medium");
        }
        if (!jsonObject.isNull("large")) {
            large = jsonObject.getString("large");
        }
        if (!jsonObject.isNull("campus_id")) {
            campusId = jsonObject.getInt("campus_id");
        }
    }
}
