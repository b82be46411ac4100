/*
 * A Gson-filled subject record with read-only accessors. toString prints all three fields.
 */
package com.valtevo.lostoncampus.Database.Models.Subjects;

import com.google.gson.annotations.SerializedName;

/**
 * A subject of an institution, filled by Gson; the selected one is kept as JSON in the
 * preferences.
 */
public class Subject {

    @SerializedName("id")
    int id;

    @SerializedName("code")
    String code;

    @SerializedName("name")
    String name;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // For example, id 5, code "ABC" and name "Intro" print as Subject{id=5, code='ABC',
        // name='Intro'}. A null name prints as 'null'.
        return "Subject{" +
                "id=" + id +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
