package g.b02;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * A single static entry point. Each call forwards unchanged to kotlin.collections.CollectionsKt, and
 * results and exceptions come straight from it.
 */
public final class g_2 {
    // single chosen: single and singleOrNull both fit (Iterable) -> T between max and toList
    public static <T> T n(Iterable<? extends T> iterable) {
        return CollectionsKt.single(iterable);
    }

    // maxOrNull chosen: the old max() that gave null on an empty iterable
    public static <T extends Comparable<? super T>> T m(Iterable<? extends T> iterable) {
        return CollectionsKt.maxOrNull(iterable);
    }

    public static <T> List<T> q(Iterable<? extends T> iterable) {
        return CollectionsKt.toList(iterable);
    }

    public static <T> Set<T> t(Iterable<? extends T> iterable) {
        return CollectionsKt.toSet(iterable);
    }

    public static <T> int g(Iterable<? extends T> iterable, int i) {
        return CollectionsKt.collectionSizeOrDefault(iterable, i);
    }

    public static <T> boolean h(Collection<? super T> collection, Iterable<? extends T> iterable) {
        return CollectionsKt.addAll(collection, iterable);
    }

    public static String l(Iterable iterable, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i, CharSequence charSequence4, Function1 transform, int i2, Object obj) {
        // joinToString$default is synthetic to javac: the defaults its mask i2 picks are applied here
        return CollectionsKt.joinToString(iterable, (i2 & 1) != 0 ? ", " : charSequence, (i2 & 2) != 0 ? "" : charSequence2, (i2 & 4) != 0 ? "" : charSequence3,
                (i2 & 8) != 0 ? -1 : i, (i2 & 16) != 0 ? "..." : charSequence4, (i2 & 32) != 0 ? null : transform);
    }

    public static Appendable j(Iterable iterable, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int i, CharSequence truncated, Function1 transform, int i2, Object obj) {
        // joinTo$default is synthetic to javac: the defaults its mask i2 picks are applied here
        return CollectionsKt.joinTo(iterable, buffer, (i2 & 2) != 0 ? ", " : separator, (i2 & 4) != 0 ? "" : prefix, (i2 & 8) != 0 ? "" : postfix,
                (i2 & 16) != 0 ? -1 : i, (i2 & 32) != 0 ? "..." : truncated, (i2 & 64) != 0 ? null : transform);
    }

    public static <T> List<T> e(List<? extends T> list) {
        return CollectionsKt.optimizeReadOnlyList(list);
    }

    /**
     * The varargs array is handed on as is to CollectionsKt.listOf (mutableListOf would fit too).
     */
    public static <T> List<T> d(T... elements) {
        return CollectionsKt.listOf(elements);
    }

    public static <T> List<T> a(T t) {
        return CollectionsKt.listOf(t);
    }

    public static <T> int c(List<? extends T> list) {
        return CollectionsKt.getLastIndex(list);
    }

    public static <T> List<T> b() {
        return CollectionsKt.emptyList();
    }

    /**
     * Takes no arguments and only forwards to CollectionsKt.throwIndexOverflow.
     */
    public static void f() {
        CollectionsKt.throwIndexOverflow();
    }
}
