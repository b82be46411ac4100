/*
 * Receives the adapter position of a tapped subject row.
 */
package com.valtevo.lostoncampus.features.follow_subjects.ui;

public interface SubjectSelectionListener {
    void toggleSubject(int position);
}
