/*
 * Callback that receives the UserSubject a user picked from a subject list.
 */
package com.valtevo.lostoncampus.UZoo;

import com.valtevo.lostoncampus.Database.Models.Subjects.UserSubject;

public interface UserSubjectListener {
    void onSubjectSelected(UserSubject subject);
}
