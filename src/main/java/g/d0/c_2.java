package g.d0;

import g.y.c.l_2;

import java.util.Iterator;
import java.util.List;

/**
 * Each call forwards unchanged, a to f_2 and c and e to h_2.
 */
public final class c_2 extends h_2 {
    public static <T> b_2<T> a(Iterator<? extends T> iterator) {
        return f_2.a(iterator);
    }

    public static <T, R> b_2<R> c(b_2<? extends T> sequence, l_2<? super T, ? extends R> transform) {
        return h_2.c(sequence, transform);
    }

    public static <T> List<T> e(b_2<? extends T> sequence) {
        return h_2.e(sequence);
    }
}
