/*
 * Holds an institution's id, names and abbreviation as a Realm object, fillable by Gson or by the
 * JSONObject constructor, with each public accessor delegating to a realmGet$ or realmSet$ method
 * on the backing field.
 */
package com.valtevo.lostoncampus.Database.Models.Campus;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class Institution extends RealmObject {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    /**
     * The field keeps the name short_name, so its Realm accessors are realmGet$short_name and
     * realmSet$short_name while the public pair is getShortName and setShortName.
     */
    @SerializedName("short_name")
    private String short_name;

    @SerializedName("abbreviation")
    private String abbreviation;

    public int getId() {
        return realmGet$id();
    }
    public void setId(int id) {
        realmSet$id(id);
    }


    public String getName() {
        return realmGet$name();
    }
    public void setName(String name) {
        realmSet$name(name);
    }


    public String getShortName() {
        return realmGet$short_name();
    }
    public void setShortName(String shortName) {
        realmSet$short_name(shortName);
    }


    public String getAbbreviation() {
        return realmGet$abbreviation();
    }
    public void setAbbreviation(String abbreviation) {
        realmSet$abbreviation(abbreviation);
    }

    /**
     * No-argument constructor that leaves every field at its default; Gson uses it when
     * deserializing.
     */
    @SuppressWarnings("EmptyMethod")
    public Institution(){}

    /**
     * Copies each of the four keys only when present and not JSON null, so missing keys leave id
     * at 0 and the strings null; a non-numeric id makes getInt throw JSONException. Campus calls
     * this for its nested institution object.
     */
    public Institution(JSONObject jsonInstitution) throws JSONException {
        // General
        if(!jsonInstitution.isNull("id")) setId(jsonInstitution.getInt("id"));
        if(!jsonInstitution.isNull("name")) setName(jsonInstitution.getString("name"));
        if(!jsonInstitution.isNull("short_name")) setShortName(jsonInstitution.getString("short_name"));
        if(!jsonInstitution.isNull("abbreviation")) setAbbreviation(jsonInstitution.getString("abbreviation"));
    }

    public String realmGet$abbreviation() {
        return abbreviation;
    }

    public int realmGet$id() {
        return id;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$short_name() {
        return short_name;
    }

    public void realmSet$abbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public void realmSet$id(int id) {
        this.id = id;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public void realmSet$short_name(String short_name) {
        this.short_name = short_name;
    }
}
