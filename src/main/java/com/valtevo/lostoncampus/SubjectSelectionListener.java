package com.valtevo.lostoncampus;

import com.valtevo.lostoncampus.Database.Models.Subjects.UserSubject;

/**
 * Callback for picking a subject: either a chosen UserSubject or the prompt to follow subjects.
 */
public interface SubjectSelectionListener {
    public void onSubjectSelected(UserSubject subject);
    public void onFollowSubjectsClicked();
}
