/*
 * A Gson target with no setters. Either int stays 0 when its key is missing from the JSON.
 */
package com.valtevo.lostoncampus.Database.Models.Campus;

import com.google.gson.annotations.SerializedName;

/**
 * Vote count of one place of a campus, filled by Gson from "id" (the place id) and "votes".
 */
public class CampusVote {

    @SerializedName("id")
    int id;

    @SerializedName("votes")
    int votes;

    public int getId() {
        return id;
    }

    public int getVotes() {
        return votes;
    }
}
