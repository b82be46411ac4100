package g.e0;

import java.io.IOException;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * Each method forwards unchanged to kotlin.text.StringsKt, keeping argument order. Results, nulls
 * and exceptions come straight from it.
 */
public final class f_2 {
    public static String e(String text) {
        return StringsKt.trimIndent(text);
    }

    public static String k(String text, String other, String str, boolean z, int i, Object obj) {
        // replace$default is synthetic to javac: the defaults its mask i picks are applied here
        return StringsKt.replace(text, other, str, (i & 4) != 0 ? false : z);
    }

    public static CharSequence W(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static Long f(String text) {
        return StringsKt.toLongOrNull(text);
    }

    // padStart chosen: padEnd would fit (String, int, char) too
    public static String G(String text, int i, char c) {
        return StringsKt.padStart(text, i, c);
    }

    public static String U(String text, char c, String str, int i, Object obj) {
        // substringBefore$default chosen (BeforeLast fits too), synthetic: its mask i's defaults applied here
        return StringsKt.substringBefore(text, c, (i & 2) != 0 ? text : str);
    }

    public static String V(String text, String str, String str2, int i, Object obj) {
        // substringBefore$default chosen (BeforeLast fits too), synthetic: its mask i's defaults applied here
        return StringsKt.substringBefore(text, str, (i & 2) != 0 ? text : str2);
    }

    public static String P(String text, String str, String str2, int i, Object obj) {
        // substringAfter$default is synthetic to javac: the defaults its mask i picks are applied here
        return StringsKt.substringAfter(text, str, (i & 2) != 0 ? text : str2);
    }

    // substringAfterLast chosen: substringBefore and substringBeforeLast fit (String, char, String) too
    public static String Q(String text, char c, String str) {
        return StringsKt.substringAfterLast(text, c, str);
    }

    public static String R(String text, char c, String str, int i, Object obj) {
        // substringAfterLast$default chosen, as Q, synthetic: its mask i's defaults applied here
        return StringsKt.substringAfterLast(text, c, (i & 2) != 0 ? text : str);
    }

    public static int v(CharSequence text, char c, int i, boolean z, int i2, Object obj) {
        // indexOf$default is synthetic to javac: the defaults its mask i2 picks are applied here
        return StringsKt.indexOf(text, c, (i2 & 2) != 0 ? 0 : i, (i2 & 4) != 0 ? false : z);
    }

    public static boolean m(String text, String prefix, boolean z, int i, Object obj) {
        // startsWith$default is synthetic to javac: the defaults its mask i picks are applied here
        return StringsKt.startsWith(text, prefix, (i & 2) != 0 ? false : z);
    }

    public static int B(CharSequence text, String string, int i, boolean z, int i2, Object obj) {
        // lastIndexOf$default chosen (indexOf$default fits too), synthetic: its mask i2's defaults applied here
        return StringsKt.lastIndexOf(text, string, (i2 & 2) != 0 ? StringsKt.getLastIndex(text) : i, (i2 & 4) != 0 ? false : z);
    }

    /**
     * Appendable.append may throw IOException, so an exception raised in appendElement passes through to
     * the caller.
     */
    public static <T> void a(Appendable appendable, T element, Function1<? super T, ? extends CharSequence> transform)
            throws IOException {
        StringsKt.appendElement(appendable, element, transform);
    }
}
