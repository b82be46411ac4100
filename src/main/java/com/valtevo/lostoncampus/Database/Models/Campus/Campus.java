/*
 * Represents a campus as a Realm object: identity, description, a centre point, a bounding box of
 * four edges, a lost-on-campus flag, photo strings and its institution. It can be built by Gson
 * through the annotated fields or by the JSONObject constructor, which copies each non-null key
 * through the public setters. Every public getter and setter routes through a realmGet$ or
 * realmSet$ accessor that reads or writes the backing field, and both constructors create the
 * photo list first so later code can append to it.
 */
package com.valtevo.lostoncampus.Database.Models.Campus;

import com.google.gson.annotations.SerializedName;
import com.valtevo.lostoncampus.Database.Models.Primitives.RealmString;

import io.realm.RealmObject;
import io.realm.RealmList;
import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Campus extends RealmObject {

    // Realm primary key; ids must be unique among stored campuses.
    @SerializedName("id")
    @PrimaryKey
    private long id;
    public long getId() {
        return realmGet$id();
    }
    public void setId(long id) {
        realmSet$id(id);
    }


    @SerializedName("name")
    private String name;
    public String getName() {
        return realmGet$name();
    }
    public void setName(String name) {
        realmSet$name(name);
    }


    @SerializedName("about")
    private String about;
    public String getAbout() {
        return realmGet$about();
    }
    public void setAbout(String about) {
        realmSet$about(about);
    }


    // Latitude and longitude hold the centre point exactly as given by the JSON; no range checks
    // are done.
    @SerializedName("latitude")
    private double latitude;
    public double getLatitude() {
        return realmGet$latitude();
    }
    public void setLatitude(double latitude) {
        realmSet$latitude(latitude);
    }


    @SerializedName("longitude")
    private double longitude;
    public double getLongitude() {
        return realmGet$longitude();
    }
    public void setLongitude(double longitude) {
        realmSet$longitude(longitude);
    }


    // The four bounds hold the box edges as doubles; nothing here checks that north exceeds south
    // or east exceeds west.
    @SerializedName("north_bounds")
    private double northBounds;
    public double getNorthBounds() {
        return realmGet$northBounds();
    }
    public void setNorthBounds(double northBounds) {
        realmSet$northBounds(northBounds);
    }


    @SerializedName("south_bounds")
    private double southBounds;
    public double getSouthBounds() {
        return realmGet$southBounds();
    }
    public void setSouthBounds(double southBounds) {
        realmSet$southBounds(southBounds);
    }


    @SerializedName("east_bounds")
    private double eastBounds;
    public double getEastBounds() {
        return realmGet$eastBounds();
    }
    public void setEastBounds(double eastBounds) {
        realmSet$eastBounds(eastBounds);
    }


    @SerializedName("west_bounds")
    private double westBounds;
    public double getWestBounds() {
        return realmGet$westBounds();
    }
    public void setWestBounds(double westBounds) {
        realmSet$westBounds(westBounds);
    }
    // Overload for whole-number input: the long is widened to double, so setWestBounds(5L) stores
    // 5.0.
    public void setWestBounds(long westBounds) {
        realmSet$westBounds(westBounds);
    }


    // Mapped from has_lost_on_campus; the JSON constructor sets it to false when that key is
    // missing or null.
    @SerializedName("has_lost_on_campus")
    private boolean hasLOC;
    public boolean isHasLOC() {
        return realmGet$hasLOC();
    }
    public void setHasLOC(boolean hasLOC) {
        realmSet$hasLOC(hasLOC);
    }


    // Photos are kept as RealmString wrappers, one per string, inside a RealmList.
    @SerializedName("photos")
    private RealmList<RealmString> photos;
    public RealmList<RealmString> getPhotos() {
        return realmGet$photos();
    }
    public void setPhotos(RealmList<RealmString> photos) {
        realmSet$photos(photos);
    }


    @SerializedName("institution")
    private Institution institution;
    public Institution getInstitution() {
        return realmGet$institution();
    }
    public void setInstitution(Institution institution) {
        realmSet$institution(institution);
    }


    // Starts with an empty photo list so getPhotos().add works without a null check; Gson may
    // replace it when it fills the photos field.
    public Campus() {
        realmSet$photos(new RealmList<>());
    }

    // Each key is copied only when present and not JSON null; otherwise the field keeps its
    // default of 0, 0.0 or null. A key holding a value of the wrong kind makes getLong or
    // getDouble throw JSONException, abandoning construction.
    public Campus(JSONObject jsonCampus) throws JSONException {
        // Set up variables
        realmSet$photos(new RealmList<>());

        // General
        if(!jsonCampus.isNull("id")) setId(jsonCampus.getLong("id"));
        if(!jsonCampus.isNull("name")) setName(jsonCampus.getString("name"));
        if(!jsonCampus.isNull("about")) setAbout(jsonCampus.getString("about"));

        // Geographical
        if(!jsonCampus.isNull("latitude")) setLatitude(jsonCampus.getDouble("latitude"));
        if(!jsonCampus.isNull("longitude")) setLongitude(jsonCampus.getDouble("longitude"));
        if(!jsonCampus.isNull("north_bounds")) setNorthBounds(jsonCampus.getDouble("north_bounds"));
        if(!jsonCampus.isNull("south_bounds")) setSouthBounds(jsonCampus.getDouble("south_bounds"));
        if(!jsonCampus.isNull("east_bounds")) setEastBounds(jsonCampus.getDouble("east_bounds"));
        if(!jsonCampus.isNull("west_bounds")) setWestBounds(jsonCampus.getDouble("west_bounds"));

        // Media
        if(!jsonCampus.isNull("has_lost_on_campus")) setHasLOC(jsonCampus.getBoolean("has_lost_on_campus"));
        else setHasLOC(false);
        // Appends one RealmString per array element in array order; for example ["a.jpg","b.jpg"]
        // gives a two-item list with values a.jpg then b.jpg, and an empty array leaves the list
        // empty. This depends on the list created at the top of the constructor.
        if(!jsonCampus.isNull("photos")) {
            JSONArray jsonPhotos = jsonCampus.getJSONArray("photos");
            for (int i = 0;i < jsonPhotos.length();i++) {
                RealmString campusPhoto = new RealmString();
                campusPhoto.setValue(jsonPhotos.getString(i));
                getPhotos().add(campusPhoto);
            }
        }

        // Campus Institution
        if(!jsonCampus.isNull("institution")) setInstitution(new Institution(jsonCampus.getJSONObject("institution")));
    }

    // Reads each value through its realmGet$ accessor; photos and institution print through their
    // own toString, and an unset institution prints as null.
    @Override public String toString() {
        return "Campus{" +
                "id=" + realmGet$id() +
                ", name='" + realmGet$name() + '\'' +
                ", about='" + realmGet$about() + '\'' +
                ", latitude=" + realmGet$latitude() +
                ", longitude=" + realmGet$longitude() +
                ", northBounds=" + realmGet$northBounds() +
                ", southBounds=" + realmGet$southBounds() +
                ", eastBounds=" + realmGet$eastBounds() +
                ", westBounds=" + realmGet$westBounds() +
                ", hasLOC=" + realmGet$hasLOC() +
                ", photos=" + realmGet$photos() +
                ", institution=" + realmGet$institution() +
                '}';
    }

    // These realmGet$ and realmSet$ accessors read and write the backing fields directly with no
    // checks; the public getters and setters above delegate to them.
    public String realmGet$about() {
        return about;
    }

    public double realmGet$eastBounds() {
        return eastBounds;
    }

    public boolean realmGet$hasLOC() {
        return hasLOC;
    }

    public long realmGet$id() {
        return id;
    }

    public Institution realmGet$institution() {
        return institution;
    }

    public double realmGet$latitude() {
        return latitude;
    }

    public double realmGet$longitude() {
        return longitude;
    }

    public String realmGet$name() {
        return name;
    }

    public double realmGet$northBounds() {
        return northBounds;
    }

    // The return type is raw RealmList, so the element type is not checked at this point.
    public RealmList realmGet$photos() {
        return photos;
    }

    public double realmGet$southBounds() {
        return southBounds;
    }

    public double realmGet$westBounds() {
        return westBounds;
    }

    public void realmSet$about(String about) {
        this.about = about;
    }

    public void realmSet$eastBounds(double eastBounds) {
        this.eastBounds = eastBounds;
    }

    public void realmSet$hasLOC(boolean hasLOC) {
        this.hasLOC = hasLOC;
    }

    public void realmSet$id(long id) {
        this.id = id;
    }

    public void realmSet$institution(Institution institution) {
        this.institution = institution;
    }

    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public void realmSet$northBounds(double northBounds) {
        this.northBounds = northBounds;
    }

    // Takes a raw RealmList, so a list of any element type can be stored here; the constructors
    // pass a new empty list.
    public void realmSet$photos(RealmList photos) {
        this.photos = photos;
    }

    public void realmSet$southBounds(double southBounds) {
        this.southBounds = southBounds;
    }

    public void realmSet$westBounds(double westBounds) {
        this.westBounds = westBounds;
    }
}
