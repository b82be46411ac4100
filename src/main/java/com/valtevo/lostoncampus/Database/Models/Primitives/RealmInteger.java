/*
 * Wraps a single int, plus an optional name, as a Realm object so an integer can be stored where
 * Realm needs an object type; getValue, setValue and setName each route through the matching
 * realmGet$/realmSet$ method.
 */
package com.valtevo.lostoncampus.Database.Models.Primitives;

import io.realm.RealmObject;

public class RealmInteger extends RealmObject {
    /**
     * Public fields. name is set through setName and read through the field or realmGet$name.
     */
    public String name;
    public int value;

    public int getValue() {
        return realmGet$value();
    }

    public void setValue(int value) {
        realmSet$value(value);
    }

    public void setName(String name) {
        realmSet$name(name);
    }


    /**
     * Prints only the value; the name is left out.
     */
    @Override
    public String toString() {
        return "RealmInteger{" +
                "value=" + realmGet$value() +
                '}';
    }

    public String realmGet$name() {
        return name;
    }

    public int realmGet$value() {
        return value;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public void realmSet$value(int value) {
        this.value = value;
    }
}
