package g.b02;

import java.util.Map;

/**
 * Each call forwards unchanged, the map builders to a0 and a to z.
 */
public final class x extends c0 {
    public static <K, V> Map<K, V> e(g.l_2<? extends K, ? extends V>... pairs) {
        return a0.e(pairs);
    }

    public static <K, V> Map<K, V> i(Iterable<? extends g.l_2<? extends K, ? extends V>> iterable) {
        return a0.i(iterable);
    }

    public static <K, V> Map<K, V> l(Map<? extends K, ? extends V> map) {
        return a0.l(map);
    }

    public static int a(int capacity) {
        return z.a(capacity);
    }
}
