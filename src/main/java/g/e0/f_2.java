package g.e0;

import java.io.IOException;

/**
 * Each method forwards unchanged to h_2, n, o, p or g_2, keeping argument order. Results, nulls
 * and exceptions come straight from those classes.
 */
public final class f_2 extends r {
    public static String e(String text) {
        return h_2.e(text);
    }

    public static String k(String text, String other, String str, boolean z, int i, Object obj) {
        return o.k(text, other, str, z, i, obj);
    }

    public static CharSequence W(CharSequence text) {
        return p.W(text);
    }

    public static Long f(String text) {
        return n.f(text);
    }

    public static String G(String text, int i, char c) {
        return p.G(text, i, c);
    }

    public static String U(String text, char c, String str, int i, Object obj) {
        return p.U(text, c, str, i, obj);
    }

    public static String V(String text, String str, String str2, int i, Object obj) {
        return p.V(text, str, str2, i, obj);
    }

    public static String P(String text, String str, String str2, int i, Object obj) {
        return p.P(text, str, str2, i, obj);
    }

    public static String Q(String text, char c, String str) {
        return p.Q(text, c, str);
    }

    public static String R(String text, char c, String str, int i, Object obj) {
        return p.R(text, c, str, i, obj);
    }

    public static int v(CharSequence text, char c, int i, boolean z, int i2, Object obj) {
        return p.v(text, c, i, z, i2, obj);
    }

    public static boolean m(String text, String prefix, boolean z, int i, Object obj) {
        return o.m(text, prefix, z, i, obj);
    }

    public static int B(CharSequence text, String string, int i, boolean z, int i2, Object obj) {
        return p.B(text, string, i, z, i2, obj);
    }

    /**
     * Appendable.append may throw IOException, so an exception raised in g_2.a passes through to
     * the caller.
     */
    public static <T> void a(Appendable appendable, T element, g.y.c.l_2<? super T, ? extends CharSequence> transform)
            throws IOException {
        g_2.a(appendable, element, transform);
    }
}
