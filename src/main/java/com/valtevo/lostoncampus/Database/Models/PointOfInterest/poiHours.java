/*
 * Realm-stored weekly schedule holding fourteen nullable strings, one opening and one closing time
 * per day. The JSON constructor reads them from the top level of a place object. That is why POI
 * passes its own JSON rather than a nested hours object. Values are copied as text, with no format
 * check and no ordering rule between opening and closing.
 */
package com.valtevo.lostoncampus.Database.Models.PointOfInterest;

import io.realm.RealmObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opening and closing time of each day, as the API sends them in <day>_opening and <day>_closing.
 * A day without a time keeps null.
 */
public class poiHours extends RealmObject {

    /**
     * Times are kept exactly as received, so any comparison or arithmetic needs parsing by the
     * caller. A null slot means no value was sent for it.
     */
    private String mondayOpen;
    private String mondayClose;
    private String tuesdayOpen;
    private String tuesdayClose;
    private String wednesdayOpen;
    private String wednesdayClose;
    private String thursdayOpen;
    private String thursdayClose;
    private String fridayOpen;
    private String fridayClose;
    private String saturdayOpen;
    private String saturdayClose;
    private String sundayOpen;
    private String sundayClose;

    /**
     * The public no-argument constructor Realm needs in order to create managed copies. Every slot
     * starts null.
     */
    public poiHours() {
    }

    /**
     * isNull is true for both a missing key and JSON null, so either case leaves the slot null. On
     * Android, getString turns a non-string value such as a number into its text rather than
     * failing. For example, {"monday_opening":"08:00"} sets only mondayOpen and leaves the other
     * thirteen null.
     */
    public poiHours(JSONObject json) throws JSONException {
        if (!json.isNull("monday_opening")) mondayOpen = json.getString("monday_opening");
        if (!json.isNull("monday_closing")) mondayClose = json.getString("monday_closing");
        if (!json.isNull("tuesday_opening")) tuesdayOpen = json.getString("tuesday_opening");
        if (!json.isNull("tuesday_closing")) tuesdayClose = json.getString("tuesday_closing");
        if (!json.isNull("wednesday_opening")) wednesdayOpen = json.getString("wednesday_opening");
        if (!json.isNull("wednesday_closing")) wednesdayClose = json.getString("wednesday_closing");
        if (!json.isNull("thursday_opening")) thursdayOpen = json.getString("thursday_opening");
        if (!json.isNull("thursday_closing")) thursdayClose = json.getString("thursday_closing");
        if (!json.isNull("friday_opening")) fridayOpen = json.getString("friday_opening");
        if (!json.isNull("friday_closing")) fridayClose = json.getString("friday_closing");
        if (!json.isNull("saturday_opening")) saturdayOpen = json.getString("saturday_opening");
        if (!json.isNull("saturday_closing")) saturdayClose = json.getString("saturday_closing");
        if (!json.isNull("sunday_opening")) sundayOpen = json.getString("sunday_opening");
        // A day with an opening time but no closing time is kept as it is. Nothing here pairs the
        // two values or fills one from the other.
        if (!json.isNull("sunday_closing")) sundayClose = json.getString("sunday_closing");
    }

    /**
     * Every getter returns the stored text unchanged, or null for a slot that had no value.
     */
    public String getMondayOpen() {
        return mondayOpen;
    }

    public String getMondayClose() {
        return mondayClose;
    }

    public String getTuesdayOpen() {
        return tuesdayOpen;
    }

    public String getTuesdayClose() {
        return tuesdayClose;
    }

    public String getWednesdayOpen() {
        return wednesdayOpen;
    }

    public String getWednesdayClose() {
        return wednesdayClose;
    }

    public String getThursdayOpen() {
        return thursdayOpen;
    }

    public String getThursdayClose() {
        return thursdayClose;
    }

    public String getFridayOpen() {
        return fridayOpen;
    }

    public String getFridayClose() {
        return fridayClose;
    }

    public String getSaturdayOpen() {
        return saturdayOpen;
    }

    public String getSaturdayClose() {
        return saturdayClose;
    }

    public String getSundayOpen() {
        return sundayOpen;
    }

    public String getSundayClose() {
        return sundayClose;
    }

    /**
     * Setters accept any string or null without checks. Callers are responsible for keeping
     * opening and closing values meaningful together.
     */
    public void setMondayOpen(String mondayOpen) {
        this.mondayOpen = mondayOpen;
    }

    public void setMondayClose(String mondayClose) {
        this.mondayClose = mondayClose;
    }

    public void setTuesdayOpen(String tuesdayOpen) {
        this.tuesdayOpen = tuesdayOpen;
    }

    public void setTuesdayClose(String tuesdayClose) {
        this.tuesdayClose = tuesdayClose;
    }

    public void setWednesdayOpen(String wednesdayOpen) {
        this.wednesdayOpen = wednesdayOpen;
    }

    public void setWednesdayClose(String wednesdayClose) {
        this.wednesdayClose = wednesdayClose;
    }

    public void setThursdayOpen(String thursdayOpen) {
        this.thursdayOpen = thursdayOpen;
    }

    public void setThursdayClose(String thursdayClose) {
        this.thursdayClose = thursdayClose;
    }

    public void setFridayOpen(String fridayOpen) {
        this.fridayOpen = fridayOpen;
    }

    public void setFridayClose(String fridayClose) {
        this.fridayClose = fridayClose;
    }

    public void setSaturdayOpen(String saturdayOpen) {
        this.saturdayOpen = saturdayOpen;
    }

    public void setSaturdayClose(String saturdayClose) {
        this.saturdayClose = saturdayClose;
    }

    public void setSundayOpen(String sundayOpen) {
        this.sundayOpen = sundayOpen;
    }

    public void setSundayClose(String sundayClose) {
        this.sundayClose = sundayClose;
    }
}
