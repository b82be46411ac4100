// Stand-in for Realm's io.realm.RealmObject (the Realm database; its AAR holds only native code).
// A stored object is the model instance itself; it remembers the store that holds it.
package io.realm;

import java.util.List;
import java.util.Map;

public abstract class RealmObject {

    transient Map<Class<?>, List<RealmObject>> realmStore;

    /**
     * Needs no write transaction here, whereas Realm throws IllegalStateException outside one.
     */
    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        }
        synchronized (realmStore) {
            List<RealmObject> table = realmStore.get(getClass());
            if (table != null) {
                table.removeIf(o -> o == this);
            }
        }
        realmStore = null;
    }
}
