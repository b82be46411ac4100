package com.valtevo.lostoncampus.features.uzoo_subject_chat.core;

import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;
import com.valtevo.lostoncampus.Database.Models.UZoo.UZooAvatar;

/**
 * The display contract for the subject comment screen. Show/hide methods come in pairs, so each
 * must undo the other.
 */
public interface UZooSubjectView {

    void addComment(Comment comment, int notifyRangeStart);

    void showLoading();

    void hideLoading();

    void showUserProfile(UZooAvatar avatar);

    void showSubjectTitle(String subjectTitle);

    void updateComment(Comment root, int replyPosition);

    void scrollToBottom();

    void showAvatar(UZooAvatar avatar);

    void showEmptyState();

    void showNetworkError();

    void showMessage(String msg);

    void dismissReplyBox();

    void clearComments();

    void hideKeyboard();

    void showReplyBox();
}
