package g.b02;

import java.util.Comparator;
import java.util.List;

/**
 * h, j and g forward to e_2, and a, c, d and e forward to d_2. Arguments, index bounds and
 * exceptions pass through unchanged.
 */
public final class a_2 extends e_2 {
    public static <T> T h(T[] array) {
        return e_2.h(array);
    }

    public static <T> List<T> j(T[] array, Comparator<? super T> comparator) {
        return e_2.j(array, comparator);
    }

    public static char g(char[] array) {
        return e_2.g(array);
    }

    public static <T> List<T> a(T[] array) {
        return d_2.a(array);
    }

    /**
     * Returns nothing, so any effect shows only through the array passed in.
     */
    public static <T> void d(T[] array, T element, int fromIndex, int toIndex) {
        d_2.d(array, element, fromIndex, toIndex);
    }

    public static Object[] c(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex, int i, Object obj) {
        return d_2.c(array, destination, destinationOffset, startIndex, endIndex, i, obj);
    }

    public static void e(Object[] array, Object element, int fromIndex, int toIndex, int i, Object obj) {
        d_2.e(array, element, fromIndex, toIndex, i, obj);
    }
}
