/*
 * Lets the two adapters read row counts from the presenter and have it bind their rows by
 * position.
 */
package com.valtevo.lostoncampus.features.follow_subjects.ui;

public interface FollowSubjectsDataSource {
    int getSubjectCount();
    void bindSubject(SubjectViewHolder holder, int position);
    int getChipCount();
    void bindChip(ChipViewHolder holder, int position);
}
