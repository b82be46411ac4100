/*
 * Realm-stored floor record with no setters, filled only by Gson reflection. Missing keys leave id
 * and order at 0, the strings null, and underground false.
 */
package com.valtevo.lostoncampus.Database.Models.PointOfInterest;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * One floor of a building, filled by Gson from an element of a place's "levels". order sorts the
 * floors; LevelSelectorAdapter draws the lowest order under the roof and the highest at the bottom.
 */
public class poiLevel extends RealmObject {

    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("full_name")
    private String fullName;

    @SerializedName("order")
    private int order;

    /**
     * A separate flag from order. Nothing here ties a negative or low order to a floor being
     * underground.
     */
    @SerializedName("underground")
    private boolean underground;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public int getOrder() {
        return order;
    }

    public boolean isUnderground() {
        return underground;
    }
}
