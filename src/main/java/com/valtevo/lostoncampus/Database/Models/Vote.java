/*
 * A Realm vote record that maps either votable_id or place_id onto id, along with a vote type. id
 * is -1 until a value is read.
 */
package com.valtevo.lostoncampus.Database.Models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Vote extends RealmObject {

    @SerializedName(value = "votable_id", alternate = {"place_id"})
    int id;

    @SerializedName("votable_type")
    String voteType;

    public Vote() {
        setId(-1);
    }

    public int getId() {
        return id;
    }

    public String getVoteType() {
        return voteType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setVoteType(String voteType) {
        this.voteType = voteType;
    }

    /**
     * place_id is checked after votable_id, so it wins when both are present. A JSONException is
     * printed and swallowed, and the fields set before it are kept.
     */
    public Vote(JSONObject json) {
        setId(-1);
        try {
            if (!json.isNull("votable_id")) setId(json.getInt("votable_id"));
            if (!json.isNull("place_id")) setId(json.getInt("place_id"));
            if (!json.isNull("votable_type")) setVoteType(json.getString("votable_type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
