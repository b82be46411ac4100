package com.valtevo.lostoncampus.Database.Models.Primitives;

import io.realm.a0;
import io.realm.w;

/**
 * Pairs a name with an int value. toString shows only the value.
 */
public class RealmInteger extends a0 implements w {
    /**
     * Public fields. Only value has a getter and setter; name is reached through the field or
     * realmGet$name.
     */
    public String name;
    public int value;

    public int getValue() {
        return realmGet$value();
    }

    public void setValue(int value) {
        realmSet$value(value);
    }


    @Override
    public String toString() {
        return "RealmInteger{" +
                "value=" + realmGet$value() +
                '}';
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$value(int value) {
        this.value = value;
    }
}
