/*
 * Declares a single onReload callback for telling an object to reload.
 */
package com.valtevo.lostoncampus;

public interface Reloadable {
    void onReload();
}
