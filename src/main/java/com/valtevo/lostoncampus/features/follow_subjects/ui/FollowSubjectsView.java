/*
 * Callbacks the presenter uses to set up and update the fragment's lists and its progress
 * indicator.
 */
package com.valtevo.lostoncampus.features.follow_subjects.ui;

public interface FollowSubjectsView {
    void refreshChips();

    void setupChipView();

    void setupSubjectList();

    void showSubjectList();

    void scrollToTop();

    void showProgress();

    void dismissProgress();
}
