/*
 * Receives the adapter position of a tapped chip.
 */
package com.valtevo.lostoncampus.features.follow_subjects.ui;

public interface ChipRemoveListener {
    void onChipRemoved(int position);
}
