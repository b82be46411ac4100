/*
 * Declares only two callbacks, with no arguments and no result, so an implementer gets no details
 * about the load.
 */
package com.valtevo.lostoncampus;

/**
 * Told when a page load starts and when it stops (PageLoadWebViewClient).
 */
public interface ActionCallback {
    void start();
    void stop();
}
