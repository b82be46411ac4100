// Stand-in for the Realm database's io.realm.Realm (its AAR holds only native code, which no JVM
// here loads). Keeps one in-memory store per configuration (per database file): a table of model
// instances for each model class. Writes run in transactions, one at a time; a transaction that
// throws leaves the tables as they were. It counts the instances opened and not yet closed.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<String, Map<Class<?>, List<RealmObject>>> stores = new HashMap<>();
    private static final Map<String, Integer> openInstances = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final Map<Class<?>, List<RealmObject>> store;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        synchronized (stores) {
            Map<Class<?>, List<RealmObject>> found = stores.get(configuration.getPath());
            if (found == null) {
                found = new HashMap<>();
                stores.put(configuration.getPath(), found);
            }
            this.store = found;
            openInstances.merge(configuration.getPath(), 1, Integer::sum);
        }
    }

    public static synchronized void init(Context context) {
        defaultConfiguration = new RealmConfiguration(new File(context.getFilesDir(), "default.realm"));
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return new Realm(defaultConfiguration);
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        synchronized (stores) {
            if (!closed) openInstances.merge(configuration.getPath(), -1, Integer::sum);
        }
        closed = true;
    }

    /** The instances of this configuration opened and not yet closed, on every thread. */
    public static int getGlobalInstanceCount(RealmConfiguration configuration) {
        synchronized (stores) {
            return openInstances.getOrDefault(configuration.getPath(), 0);
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * When the body throws, only which objects each table holds is restored; field values changed
     * on stored objects stay changed, whereas Realm rolls them back too. A nested call runs inside
     * the outer one, where Realm throws IllegalStateException.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            Map<Class<?>, List<RealmObject>> before = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> table : store.entrySet()) {
                before.put(table.getKey(), new ArrayList<>(table.getValue()));
            }
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                store.clear();
                store.putAll(before);
                for (List<RealmObject> table : before.values()) {
                    for (RealmObject object : table) {
                        object.realmStore = store;
                    }
                }
                throw e;
            }
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Stores the object itself and gives it back, where Realm returns a managed copy. It needs no
     * open write transaction. A second object with an existing primary key is added beside the
     * first, where Realm throws.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (store) {
            put(object, false);
        }
        return object;
    }

    /**
     * Also gives back the object itself, not a managed copy.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (store) {
            put(object, true);
        }
        return object;
    }

    @SuppressWarnings("unchecked")
    <E> List<E> objects(Class<E> clazz) {
        synchronized (store) {
            List<RealmObject> table = store.get(clazz);
            return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
        }
    }

    /**
     * Stores the object in its class's table, replacing the one with the same primary key when
     * update is set, then the objects it links to, each in its own table.
     */
    private void put(RealmObject object, boolean update) {
        List<RealmObject> table = store.get(object.getClass());
        if (table == null) {
            table = new ArrayList<>();
            store.put(object.getClass(), table);
        }
        Field primaryKey = null;
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    primaryKey = field;
                }
            }
        }
        int index = -1;
        Object key = primaryKey == null ? null : value(primaryKey, object);
        for (int i = 0; i < table.size() && index < 0; i++) {
            if (table.get(i) == object || (update && key != null && key.equals(value(primaryKey, table.get(i))))) {
                index = i;
            }
        }
        if (index < 0) {
            table.add(object);
        } else {
            table.get(index).realmStore = null;
            table.set(index, object);
        }
        object.realmStore = store;

        for (Field field : fields) {
            Object linked = value(field, object);
            if (linked instanceof RealmObject && ((RealmObject) linked).realmStore != store) {
                put((RealmObject) linked, update);
            } else if (linked instanceof RealmList) {
                for (Object element : (RealmList<?>) linked) {
                    if (element instanceof RealmObject && ((RealmObject) element).realmStore != store) {
                        put((RealmObject) element, update);
                    }
                }
            }
        }
    }

    private static Object value(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
