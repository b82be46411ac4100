package com.valtevo.lostoncampus.logging;

import timber.log.Timber;

/**
 * Overrides log with an empty body, so every call made through this tree is dropped, whatever its
 * priority, tag, message or throwable.
 */
public class NullLogTree extends Timber.Tree {
    @Override
    protected void log(final int priority, final String tag, final String message, final Throwable t) {
        // do nothing
    }
}
