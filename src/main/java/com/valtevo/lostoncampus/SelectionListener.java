/*
 * Callback pair reporting when an AppMenuItem is selected and when it is deselected.
 */
package com.valtevo.lostoncampus;

public interface SelectionListener {
    void onItemSelected(AppMenuItem item);

    void onItemDeselected(AppMenuItem item);
}
