// Stand-in for Realm's io.realm.Sort (the Realm database; its AAR holds only native code).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
