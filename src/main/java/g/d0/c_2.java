package g.d0;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import java.util.Iterator;
import java.util.List;

/**
 * Each call forwards unchanged to kotlin.sequences.SequencesKt: a to asSequence, c to map, e to toList.
 */
public final class c_2 {
    public static <T> Sequence<T> a(Iterator<? extends T> iterator) {
        return SequencesKt.asSequence(iterator);
    }

    public static <T, R> Sequence<R> c(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transform) {
        return SequencesKt.map(sequence, transform);
    }

    public static <T> List<T> e(Sequence<? extends T> sequence) {
        return SequencesKt.toList(sequence);
    }
}
