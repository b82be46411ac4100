/*
 * Holds one area of study as Gson fills it from the id, name and short_name JSON keys.
 */
package com.valtevo.lostoncampus.Database.Models.Account;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class AreaOfStudy {

    @SerializedName("id")
    int id;

    @SerializedName("name")
    String name;

    @SerializedName("short_name")
    String shortName;

}
