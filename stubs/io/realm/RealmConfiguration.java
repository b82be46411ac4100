// Stand-in for Realm's io.realm.RealmConfiguration (the Realm database; its AAR holds only native
// code). A configuration names one database file; the in-memory Realm keeps one store per file.
package io.realm;

import java.io.File;

public class RealmConfiguration {

    private final File file;

    /**
     * There is no Builder here; Realm makes configurations with RealmConfiguration.Builder.
     */
    RealmConfiguration(File file) {
        this.file = file;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }
}
