/*
 * Wraps a single String as a Realm object so a string can be stored where Realm needs an object
 * type, with getValue and setValue routed through realmGet$value and realmSet$value.
 */
package com.valtevo.lostoncampus.Database.Models.Primitives;

import io.realm.RealmObject;

public class RealmString extends RealmObject {
    private String value;

    public String getValue() {
        return realmGet$value();
    }

    public void setValue(String value) {
        realmSet$value(value);
    }


    @Override
    public String toString() {
        return "RealmString{" +
                "value=" + realmGet$value() +
                '}';
    }

    public String realmGet$value() {
        return value;
    }

    public void realmSet$value(String value) {
        this.value = value;
    }
}
