/*
 * Holds an address's state as a Realm object, filled by Gson or by the JSONObject constructor.
 */
package com.valtevo.lostoncampus.Database.Models.Campus;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class Address extends RealmObject {

    @SerializedName("state")
    private String state;
    public String getState() {
        return realmGet$state();
    }
    public void setState(String state) {
        realmSet$state(state);
    }

    public Address() {}

    /**
     * Copies state only when the key exists and is not JSON null, so an absent key leaves state
     * null instead of throwing.
     */
    public Address(JSONObject jsonAddress) throws JSONException {
        if(!jsonAddress.isNull("state")) setState(jsonAddress.getString("state"));
    }

    public String realmGet$state() {
        return state;
    }

    public void realmSet$state(String state) {
        this.state = state;
    }

}
