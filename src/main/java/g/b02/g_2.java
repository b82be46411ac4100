package g.b02;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * A single static entry point. Each call forwards unchanged to q, j_2, n, i_2 or h_2, and results
 * and exceptions come straight from those classes.
 */
public final class g_2 extends q {
    public static <T> T n(Iterable<? extends T> iterable) {
        return q.n(iterable);
    }

    public static <T extends Comparable<? super T>> T m(Iterable<? extends T> iterable) {
        return q.m(iterable);
    }

    public static <T> List<T> q(Iterable<? extends T> iterable) {
        return q.q(iterable);
    }

    public static <T> Set<T> t(Iterable<? extends T> iterable) {
        return q.t(iterable);
    }

    public static <T> int g(Iterable<? extends T> iterable, int i) {
        return j_2.g(iterable, i);
    }

    public static <T> boolean h(Collection<? super T> collection, Iterable<? extends T> iterable) {
        return n.h(collection, iterable);
    }

    public static String l(Iterable iterable, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i, CharSequence charSequence4, g.y.c.l_2 transform, int i2, Object obj) {
        return q.l(iterable, charSequence, charSequence2, charSequence3, i, charSequence4, transform, i2, obj);
    }

    public static Appendable j(Iterable iterable, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int i, CharSequence truncated, g.y.c.l_2 transform, int i2, Object obj) {
        return q.j(iterable, buffer, separator, prefix, postfix, i, truncated, transform, i2, obj);
    }

    public static <T> List<T> e(List<? extends T> list) {
        return i_2.e(list);
    }

    /**
     * The varargs array is handed on as is to i_2.d.
     */
    public static <T> List<T> d(T... elements) {
        return i_2.d(elements);
    }

    public static <T> List<T> a(T t) {
        return h_2.a(t);
    }

    public static <T> int c(List<? extends T> list) {
        return i_2.c(list);
    }

    public static <T> List<T> b() {
        return i_2.b();
    }

    /**
     * Takes no arguments and only forwards to i_2.f.
     */
    public static void f() {
        i_2.f();
    }
}
