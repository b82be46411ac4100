/*
 * Holds one photo of a point of interest as a Realm-stored object: an id, a display order, a
 * caption and four image strings by size. It is built either with the no-argument constructor and
 * setters, or from a JSONObject whose keys match the @SerializedName values, so Gson and org.json
 * parsing fill the same fields. Every public getter and setter, and the JSON constructor, goes
 * through the realmGet$/realmSet$ pair for its field instead of touching the field directly, so
 * those pairs are the one place where each value is read or written.
 */
package com.valtevo.lostoncampus.Database.Models.PointOfInterest;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import org.json.JSONException;
import org.json.JSONObject;

public class poiPhoto extends RealmObject {

    /**
     * The keys in these annotations are the same strings the JSON constructor reads, so both
     * parsing paths land in the same fields.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("order")
    private int order;
    @SerializedName("caption")
    private String caption;
    @SerializedName("extra_small")
    private String extraSmall;
    @SerializedName("small")
    private String small;
    @SerializedName("medium")
    private String medium;
    @SerializedName("large")
    private String large;

    /**
     * Realm requires a public no-argument constructor on model classes; fields start at 0 or null.
     */
    public poiPhoto() {

    }

    public String getCaption() {
        return realmGet$caption();
    }

    public String getExtraSmall() {
        return realmGet$extraSmall();
    }

    public long getId() {
        return realmGet$id();
    }

    public String getLarge() {
        return realmGet$large();
    }

    public String getMedium() {
        return realmGet$medium();
    }

    public int getOrder() {
        return realmGet$order();
    }

    public String getSmall() {
        return realmGet$small();
    }

    public void setCaption(String caption) {
        realmSet$caption(caption);
    }

    public void setExtraSmall(String extraSmall) {
        realmSet$extraSmall(extraSmall);
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public void setLarge(String large) {
        realmSet$large(large);
    }

    public void setMedium(String medium) {
        realmSet$medium(medium);
    }

    public void setOrder(int order) {
        realmSet$order(order);
    }

    public void setSmall(String small) {
        realmSet$small(small);
    }

    /**
     * Copies each key only when it is present and not JSON null, so an absent key leaves its field
     * at the default; for example {"id": 7} yields id 7, order 0 and all four image strings null.
     * A value of the wrong type, such as a non-numeric order, makes the org.json getter throw
     * JSONException, which propagates out and no object is built.
     */
    public poiPhoto(JSONObject jsonObject) throws JSONException {
        if(!jsonObject.isNull("id"))
        {
            realmSet$id(jsonObject.getLong("id"));
        }
        if(!jsonObject.isNull("order"))
        {
            realmSet$order(jsonObject.getInt("order"));
        }
        if(!jsonObject.isNull("caption"))
        {
            realmSet$caption(jsonObject.getString("caption"));
        }
        if(!jsonObject.isNull("extra_small"))
        {
            realmSet$extraSmall(jsonObject.getString("extra_small"));
        }
        if(!jsonObject.isNull("small"))
        {
            realmSet$small(jsonObject.getString("small"));
        }
        if(!jsonObject.isNull("medium"))
        {
            realmSet$medium(jsonObject.getString("medium"));
        }
        if(!jsonObject.isNull("large"))
        {
            realmSet$large(jsonObject.getString("large"));
        }
    }


    /**
     * Plain field accessors that all public getters and setters and the JSON constructor go
     * through.
     */
    public String realmGet$caption() {
        return caption;
    }

    public String realmGet$extraSmall() {
        return extraSmall;
    }

    public long realmGet$id() {
        return id;
    }

    public String realmGet$large() {
        return large;
    }

    public String realmGet$medium() {
        return medium;
    }

    public int realmGet$order() {
        return order;
    }

    public String realmGet$small() {
        return small;
    }

    public void realmSet$caption(String caption) {
        this.caption = caption;
    }

    public void realmSet$extraSmall(String extraSmall) {
        this.extraSmall = extraSmall;
    }

    public void realmSet$id(long id) {
        this.id = id;
    }

    public void realmSet$large(String large) {
        this.large = large;
    }

    public void realmSet$medium(String medium) {
        this.medium = medium;
    }

    public void realmSet$order(int order) {
        this.order = order;
    }

    public void realmSet$small(String small) {
        this.small = small;
    }
}
