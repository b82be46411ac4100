/*
 * Provides the adapter with its row count, each row's type code, and the filling of comment and
 * reply rows.
 */
package com.valtevo.lostoncampus.features.uzoo_subject_chat.core;

public interface UZooSubjectDataSource {

    void bindReply(UZooSubjectReplyViewHolder holder, int position);

    void bindComment(UZooSubjectCommentViewHolder holder, int position);

    int getItemType(int position);

    int getItemCount();

}
