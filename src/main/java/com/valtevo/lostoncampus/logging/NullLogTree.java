package com.valtevo.lostoncampus.logging;

import m.a.a_2;

/**
 * Overrides l with an empty body, so every call made through this tree is dropped, whatever its
 * priority, tag, message or throwable.
 */
public class NullLogTree extends a_2.b_2 {
    @Override
    protected void l(final int priority, final String tag, final String message, final Throwable t) {
        // do nothing
    }
}
