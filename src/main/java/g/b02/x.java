package g.b02;

import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Each call forwards unchanged to kotlin.collections.MapsKt: the map builders and a (mapCapacity).
 */
public final class x {
    // mapOf chosen: mapOf, hashMapOf and mutableMapOf all fit (Pair...) -> Map
    public static <K, V> Map<K, V> e(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.mapOf(pairs);
    }

    public static <K, V> Map<K, V> i(Iterable<? extends Pair<? extends K, ? extends V>> iterable) {
        return MapsKt.toMap(iterable);
    }

    // toMap chosen: toMap(Map) and toMutableMap(Map) both fit and sit next to each other
    public static <K, V> Map<K, V> l(Map<? extends K, ? extends V> map) {
        return MapsKt.toMap(map);
    }

    public static int a(int capacity) {
        return MapsKt.mapCapacity(capacity);
    }
}
