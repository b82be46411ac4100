// Stand-in for Realm's io.realm.RealmQuery (the Realm database; its AAR holds only native code).
// Conditions name a field of the model class by its Java name, or a field of the objects in a
// linked list ("categoryIds.name"), which matches when any object in the list matches.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addEqualTo(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addEqualTo(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return addEqualTo(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addEqualTo(fieldName, value);
    }

    /**
     * Gives a snapshot taken at call time that never updates, unlike Realm's live RealmResults.
     */
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E object : realm.objects(clazz)) {
            if (conditions.stream().allMatch(c -> c.test(object))) {
                found.add(object);
            }
        }
        return new RealmResults<>(found);
    }

    /**
     * Gives the stored instance itself, so its setters change the store at once without a
     * transaction, which Realm's managed objects refuse.
     */
    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    private RealmQuery<E> addEqualTo(String fieldName, Object value) {
        String[] path = fieldName.split("\\.");
        conditions.add(object -> matches(object, path, 0, value));
        return this;
    }

    private static boolean matches(Object object, String[] path, int index, Object value) {
        if (index == path.length) {
            return sameValue(object, value);
        }
        if (object == null) {
            return false;
        }
        Object fieldValue = fieldValue(object, path[index]);
        if (fieldValue instanceof List && index + 1 < path.length) {
            for (Object linked : (List<?>) fieldValue) {
                if (matches(linked, path, index + 1, value)) {
                    return true;
                }
            }
            return false;
        }
        return matches(fieldValue, path, index + 1, value);
    }

    private static boolean sameValue(Object stored, Object value) {
        if (stored instanceof Number && value instanceof Number) {
            if (stored instanceof Double || stored instanceof Float || value instanceof Double || value instanceof Float) {
                return ((Number) stored).doubleValue() == ((Number) value).doubleValue();
            }
            return ((Number) stored).longValue() == ((Number) value).longValue();
        }
        return Objects.equals(stored, value);
    }

    static Object fieldValue(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + object.getClass().getSimpleName());
    }
}
