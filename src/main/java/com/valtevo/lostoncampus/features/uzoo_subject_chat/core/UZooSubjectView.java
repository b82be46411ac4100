package com.valtevo.lostoncampus.features.uzoo_subject_chat.core;

import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;
import com.valtevo.lostoncampus.Database.Models.UZoo.UZooAvatar;

/**
 * Lists the display actions that the screen for one subject's comment chat must provide: progress
 * and refresh indicators, the subject's name and title, the avatar and user profile, comment
 * options, opening a thread, and responses after a comment is posted, deleted or reported.
 */
public interface UZooSubjectView {

    void showCommentOptions(Comment comment, int position);

    void onCommentDeleted();

    void onCommentPosted();

    void showUserProfile(UZooAvatar avatar);

    void showSubjectTitle(String subjectTitle);

    void openThread(Comment root, int position);

    void hideProgress();

    void showAvatar(UZooAvatar avatar);

    void refreshComments();

    void stopRefreshing();

    void showSubjectName(String name);

    void setupCommentList();

    void showProgress();

    void showReportConfirmation();

    void startRefreshing();
}
