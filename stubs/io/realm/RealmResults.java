// Stand-in for Realm's io.realm.RealmResults (the Realm database; its AAR holds only native code):
// the objects a query found, in store order until sorted.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

public class RealmResults<E> extends ArrayList<E> {

    RealmResults(Collection<E> found) {
        super(found);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        RealmResults<E> sorted = new RealmResults<>(this);
        Comparator<E> order = Comparator.comparing(
                (E object) -> (Comparable) RealmQuery.fieldValue(object, fieldName),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        sorted.sort(sortOrder == Sort.ASCENDING ? order : order.reversed());
        return sorted;
    }

    /**
     * Needs no write transaction here, whereas Realm throws IllegalStateException outside one.
     */
    public boolean deleteAllFromRealm() {
        boolean deleted = !isEmpty();
        for (E object : this) {
            ((RealmObject) object).deleteFromRealm();
        }
        clear();
        return deleted;
    }
}
