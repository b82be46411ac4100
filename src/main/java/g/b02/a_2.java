package g.b02;

import java.util.Comparator;
import java.util.List;
import kotlin.collections.ArraysKt;

/**
 * Each call forwards to kotlin.collections.ArraysKt (h firstOrNull, j sortedWith, g first, a asList,
 * c copyInto, d and e fill). Arguments, index bounds and exceptions pass through unchanged.
 */
public final class a_2 {
    // firstOrNull chosen: first, last, single and their OrNull forms all fit (T[]) -> T
    public static <T> T h(T[] array) {
        return ArraysKt.firstOrNull(array);
    }

    public static <T> List<T> j(T[] array, Comparator<? super T> comparator) {
        return ArraysKt.sortedWith(array, comparator);
    }

    // first chosen: first, last and single all fit (char[]) -> char
    public static char g(char[] array) {
        return ArraysKt.first(array);
    }

    public static <T> List<T> a(T[] array) {
        return ArraysKt.asList(array);
    }

    /**
     * Returns nothing, so any effect shows only through the array passed in.
     */
    public static <T> void d(T[] array, T element, int fromIndex, int toIndex) {
        ArraysKt.fill(array, element, fromIndex, toIndex);
    }

    public static Object[] c(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex, int i, Object obj) {
        // copyInto$default is synthetic to javac: the defaults its mask i picks are applied here
        return ArraysKt.copyInto(array, destination, (i & 2) != 0 ? 0 : destinationOffset, (i & 4) != 0 ? 0 : startIndex, (i & 8) != 0 ? array.length : endIndex);
    }

    public static void e(Object[] array, Object element, int fromIndex, int toIndex, int i, Object obj) {
        // fill$default is synthetic to javac: the defaults its mask i picks are applied here
        ArraysKt.fill(array, element, (i & 2) != 0 ? 0 : fromIndex, (i & 4) != 0 ? array.length : toIndex);
    }
}
