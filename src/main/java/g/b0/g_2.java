package g.b0;

/**
 * Every method forwards to the same-named static in i_2 with its arguments unchanged. Nothing is
 * checked or converted here, so any exception comes from i_2.
 */
public final class g_2 extends i_2 {
    public static int a(int value, int limit) {
        return i_2.a(value, limit);
    }

    public static long b(long value, long limit) {
        return i_2.b(value, limit);
    }

    public static int c(int value, int limit) {
        return i_2.c(value, limit);
    }

    public static long d(long value, long limit) {
        return i_2.d(value, limit);
    }

    public static int e(int value, int minimumValue, int maximumValue) {
        return i_2.e(value, minimumValue, maximumValue);
    }

    public static long f(long value, long minimumValue, long maximumValue) {
        return i_2.f(value, minimumValue, maximumValue);
    }

    public static a_2 g(int start, int end) {
        return i_2.g(start, end);
    }

    public static c_2 h(int start, int end) {
        return i_2.h(start, end);
    }
}
