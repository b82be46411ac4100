// Stand-in for Realm's io.realm.annotations.PrimaryKey (the Realm database; its AAR holds only
// native code). Kept at run time so the in-memory Realm can find the key by reflection.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
