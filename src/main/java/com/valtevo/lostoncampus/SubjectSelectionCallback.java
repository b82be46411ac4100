package com.valtevo.lostoncampus;

import com.valtevo.lostoncampus.Database.Models.Subjects.UserSubject;

/**
 * Callback of the campus picker: a chosen subject, a chosen campus id, the follow-subjects row, or
 * the other-campus row.
 */
public interface SubjectSelectionCallback {
    void onSubjectChosen(UserSubject subject);
    void onCampusSelected(int campusId);
    void onFollowSubjectsClicked();
    void onOtherCampusClicked();
}
