// Stand-in for Realm's io.realm.RealmList (the Realm database; its AAR holds only native code):
// a plain list of model objects that can be sorted by a field.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    /**
     * Sorts unmanaged lists too, which Realm's RealmList rejects with
     * UnsupportedOperationException.
     */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        RealmResults<E> results = new RealmResults<>(this);
        return results.sort(fieldName, sortOrder);
    }
}
