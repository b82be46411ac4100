package com.valtevo.lostoncampus;

import com.valtevo.lostoncampus.Database.Models.Subjects.UserSubject;

/**
 * Callback for a subject list: choose a subject, select a position, clear, or dismiss.
 */
public interface SubjectSelectionCallback {
    void onSubjectChosen(UserSubject subject);
    void onItemSelected(int position);
    void onClear();
    void onDismiss();
}
