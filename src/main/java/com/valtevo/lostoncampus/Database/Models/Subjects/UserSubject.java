/*
 * A Gson-filled pairing of a follow record's id with the nested subject object read from the
 * "subject" key.
 */
package com.valtevo.lostoncampus.Database.Models.Subjects;

import com.google.gson.annotations.SerializedName;

/**
 * A subject the user follows. id is the follow record's id, which unfollowing deletes.
 */
public class UserSubject {

    @SerializedName("id")
    int id;

    @SerializedName("subject")
    Subject subject;

    public int getId() {
        return id;
    }

    public Subject getSubject() {
        return subject;
    }

    @Override
    public String toString() {
        // Nests Subject.toString, giving UserSubject{id=9, subject=Subject{...}}. A null subject
        // prints as null.
        return "UserSubject{" +
                "id=" + id +
                ", subject=" + subject +
                '}';
    }
}
