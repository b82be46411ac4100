/*
 * Realm-stored pair of a display name and a url string, set only by Gson reflection. Neither value
 * is checked, so either can be null.
 */
package com.valtevo.lostoncampus.Database.Models.PointOfInterest;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A named web link of a place, filled by Gson from an element of the place's "links".
 */
public class poiLink extends RealmObject {

    @SerializedName("name")
    private String name;

    @SerializedName("url")
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
