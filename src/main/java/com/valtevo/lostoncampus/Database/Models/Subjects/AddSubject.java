/*
 * Holds one int and has no getters, so its value is reached only through Gson serialization.
 */
package com.valtevo.lostoncampus.Database.Models.Subjects;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the request that follows a subject. Gson writes it as a single "subject_id" key.
 */
public class AddSubject {

    @SerializedName("subject_id")
    int subjectId;

    public AddSubject(int subjectId) {
        this.subjectId = subjectId;
    }
}
