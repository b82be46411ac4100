package g.b0;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/**
 * Every method forwards to its function in kotlin.ranges.RangesKt with its arguments unchanged. Nothing is
 * checked or converted here, so any exception comes from RangesKt.
 */
public final class g_2 {
    public static int a(int value, int limit) {
        return RangesKt.coerceAtLeast(value, limit);
    }

    public static long b(long value, long limit) {
        return RangesKt.coerceAtLeast(value, limit);
    }

    public static int c(int value, int limit) {
        return RangesKt.coerceAtMost(value, limit);
    }

    public static long d(long value, long limit) {
        return RangesKt.coerceAtMost(value, limit);
    }

    public static int e(int value, int minimumValue, int maximumValue) {
        return RangesKt.coerceIn(value, minimumValue, maximumValue);
    }

    public static long f(long value, long minimumValue, long maximumValue) {
        return RangesKt.coerceIn(value, minimumValue, maximumValue);
    }

    public static IntProgression g(int start, int end) {
        return RangesKt.downTo(start, end);
    }

    public static IntRange h(int start, int end) {
        return RangesKt.until(start, end);
    }
}
