/*
 * Static shortcuts that pass messages to Timber at debug, info or error level, either untagged or
 * under a tag held by the small Tagged helper.
 */
package com.valtevo.lostoncampus.logging;

import timber.log.Timber;

/**
 * The app's logging front. Every call is handed on to Timber, so what is kept depends on the trees
 * planted (LocApplication plants NullLogTree, which drops everything).
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void log(String message) {
        Timber.d(message);
    }

    public static void log(String tag, String message) {
        Timber.tag(tag).d(message);
    }

    public static void debug(String message) {
        Timber.d(message);
    }

    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    /** Logs under one tag. */
    public static final class Tagged {

        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        public void log(String message) {
            // The tag is set on every call rather than once in the constructor, because Timber
            // applies a tag only to the log call that follows it.
            Timber.tag(tag).d(message);
        }

        public void info(String message, Object... args) {
            Timber.tag(tag).i(message, args);
        }

        public void error(Throwable throwable) {
            Timber.tag(tag).e(throwable);
        }
    }
}
