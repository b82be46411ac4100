/*
 * Realm-stored model of a campus place, built either by Gson or by the JSONObject constructor.
 * That constructor copies the scalar keys one by one and then fills the child lists. Hours come
 * from the same object's day keys through poiHours, and category ids become RealmInteger rows.
 * Levels and links go through a fresh Gson, and photos go through the poiPhoto JSON constructor.
 * Setters let callers adjust a place afterwards, such as replacing the vote placeholder.
 */
package com.valtevo.lostoncampus.Database.Models.PointOfInterest;

import com.google.gson.Gson;
import com.valtevo.lostoncampus.Database.Models.Primitives.RealmInteger;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place of a campus. Gson reads it through PoiDeserializer; the JSONObject constructor reads the
 * same keys. parentId is -1 for a place inside no other place, votes is -1 until the campus's vote
 * counts are loaded.
 */
public class POI extends RealmObject {

    /**
     * This is the Realm primary key, so ids must be unique among stored places.
     */
    @PrimaryKey
    private long id;
    private long campusId;
    private long parentId;
    private int levelId;
    private String name;
    private String description;
    private String keywords;
    /**
     * Stored as a long, so any leading zero of the number is lost.
     */
    private long phone;
    private double latitude;
    private double longitude;
    /**
     * updatedAt and deletedAt keep the raw strings received. Nothing in this class parses them as
     * dates.
     */
    private String updatedAt;
    private String deletedAt;
    private poiHours hours;
    private RealmList<RealmInteger> categoryIds;
    private RealmList<poiLevel> levels;
    private RealmList<poiLink> links;
    private RealmList<poiPhoto> photos;
    private int votes;

    /**
     * The lists start empty rather than null, so the JSON constructor can append to them directly.
     * A place with no list keys ends up with empty lists, not null.
     */
    public POI() {
        parentId = -1;
        votes = -1;
        categoryIds = new RealmList<>();
        levels = new RealmList<>();
        links = new RealmList<>();
        photos = new RealmList<>();
    }

    /**
     * Keys that are absent or JSON null keep the defaults of the no-argument constructor. Each
     * category id is wrapped in a RealmInteger named by its decimal text.
     */
    public POI(JSONObject json) throws JSONException {
        // Runs the defaults first. For example, {"id":7,"parent_id":null} gives id 7, while
        // parentId and votes stay -1. A numeric string such as "7" is coerced by getLong, but a
        // non-numeric value throws JSONException and aborts the whole constructor.
        this();
        if (!json.isNull("id")) id = json.getLong("id");
        if (!json.isNull("campus_id")) campusId = json.getLong("campus_id");
        if (!json.isNull("parent_id")) parentId = json.getLong("parent_id");
        if (!json.isNull("level_id")) levelId = json.getInt("level_id");
        if (!json.isNull("name")) name = json.getString("name");
        if (!json.isNull("description")) description = json.getString("description");
        if (!json.isNull("keywords")) keywords = json.getString("keywords");
        if (!json.isNull("phone_number")) phone = json.getLong("phone_number");
        if (!json.isNull("latitude")) latitude = json.getDouble("latitude");
        if (!json.isNull("longitude")) longitude = json.getDouble("longitude");
        if (!json.isNull("updated_at")) updatedAt = json.getString("updated_at");
        if (!json.isNull("deleted_at")) deletedAt = json.getString("deleted_at");
        // Built from this same top-level object, not a nested one, because poiHours reads the day
        // keys from it. So hours is set after this constructor even when no day key is present.
        hours = new poiHours(json);

        if (!json.isNull("category_ids")) {
            JSONArray jsonCategories = json.getJSONArray("category_ids");
            for (int i = 0; i < jsonCategories.length(); i++) {
                // For example, category_ids [3, 12] gives two RealmIntegers: value 3 named "3" and
                // value 12 named "12". A non-numeric element makes getInt throw, and no POI is
                // produced.
                RealmInteger category = new RealmInteger();
                category.setValue(jsonCategories.getInt(i));
                category.setName(String.valueOf(category.getValue()));
                categoryIds.add(category);
            }
        }
        if (!json.isNull("levels")) {
            JSONArray jsonLevels = json.getJSONArray("levels");
            for (int i = 0; i < jsonLevels.length(); i++) {
                // Each element gets a new default Gson with no registered adapters. poiLevel's
                // SerializedName keys map its fields.
                levels.add(new Gson().fromJson(jsonLevels.getJSONObject(i).toString(), poiLevel.class));
            }
        }
        if (!json.isNull("links")) {
            JSONArray jsonLinks = json.getJSONArray("links");
            for (int i = 0; i < jsonLinks.length(); i++) {
                links.add(new Gson().fromJson(jsonLinks.getJSONObject(i).toString(), poiLink.class));
            }
        }
        if (!json.isNull("photos")) {
            JSONArray jsonPhotos = json.getJSONArray("photos");
            for (int i = 0; i < jsonPhotos.length(); i++) {
                // Photos use the poiPhoto JSON constructor instead of Gson, so their key handling
                // is defined there.
                photos.add(new poiPhoto(jsonPhotos.getJSONObject(i)));
            }
        }
    }

    public long getId() {
        return id;
    }

    public long getParentId() {
        return parentId;
    }

    public int getLevelId() {
        return levelId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getKeywords() {
        return keywords;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public poiHours getHours() {
        return hours;
    }

    public RealmList<RealmInteger> getCategoryIds() {
        return categoryIds;
    }

    public RealmList<poiLevel> getLevels() {
        return levels;
    }

    public RealmList<poiLink> getLinks() {
        return links;
    }

    public RealmList<poiPhoto> getPhotos() {
        return photos;
    }

    public int getVotes() {
        return votes;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCampusId(long campusId) {
        this.campusId = campusId;
    }

    /**
     * Pass -1 to mark a place inside no other place, matching the default.
     */
    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setPhone(long phone) {
        this.phone = phone;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setHours(poiHours hours) {
        this.hours = hours;
    }

    public void setCategoryIds(RealmList<RealmInteger> categoryIds) {
        this.categoryIds = categoryIds;
    }

    public void setLevels(RealmList<poiLevel> levels) {
        this.levels = levels;
    }

    public void setLinks(RealmList<poiLink> links) {
        this.links = links;
    }

    public void setPhotos(RealmList<poiPhoto> photos) {
        this.photos = photos;
    }

    /**
     * Overwrites the -1 placeholder. There is no range check, so any int, including a negative
     * one, is stored.
     */
    public void setVotes(int votes) {
        this.votes = votes;
    }
}
