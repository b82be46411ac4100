/*
 * Declares a single reload callback for something whose contents can be refreshed.
 */
package com.valtevo.lostoncampus;

public interface Refreshable {
    void reload();
}
