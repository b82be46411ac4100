package com.valtevo.lostoncampus.Database.Models.Primitives;

import io.realm.a0;
import io.realm.e0;

/**
 * Wraps a single string. getValue and setValue go through the accessors, and toString prints null
 * for an unset value.
 */
public class RealmString extends a0 implements e0 {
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

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }
}
