/*
 * A category record persisted by Realm. It is filled either by Gson, through the SerializedName
 * annotations, or by the JSONObject constructor, which reads the same keys. id is the Realm
 * primary key, so it must be unique among stored categories. Realm and Gson need the public
 * no-argument constructor to create instances.
 */
package com.valtevo.lostoncampus.Database.Models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class Category extends RealmObject {

    @PrimaryKey
    @SerializedName("id")
    long id;

    @SerializedName("name")
    String name;

    /**
     * default_order is kept as a string, while order is an int.
     */
    @SerializedName("default_order")
    String defaultOrder;

    @SerializedName("order")
    int order;

    @SerializedName("small")
    String small;

    @SerializedName("large")
    String large;

    @SerializedName("updated_at")
    String updatedAt;

    /**
     * Both timestamps are kept as raw strings. deletedAt stays null unless the JSON supplies a
     * value.
     */
    @SerializedName("deleted_at")
    String deletedAt;

    /**
     * Each key is copied only when it is present and not JSON null, because isNull is also true
     * for absent keys. Skipped fields keep Java defaults, 0 or null. A value that cannot be read
     * as the requested type throws JSONException, and construction is abandoned.
     */
    public Category(JSONObject json) throws JSONException {
        if (!json.isNull("id")) id = json.getLong("id");
        if (!json.isNull("name")) name = json.getString("name");
        if (!json.isNull("default_order")) defaultOrder = json.getString("default_order");
        if (!json.isNull("order")) order = json.getInt("order");
        if (!json.isNull("small")) small = json.getString("small");
        if (!json.isNull("large")) large = json.getString("large");
        if (!json.isNull("updated_at")) updatedAt = json.getString("updated_at");
        if (!json.isNull("deleted_at")) deletedAt = json.getString("deleted_at");
    }

    public Category() {
    }

    public String getDefaultOrder() {
        return defaultOrder;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public long getId() {
        return id;
    }

    public String getLarge() {
        return large;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public String getSmall() {
        return small;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setDefaultOrder(String defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
