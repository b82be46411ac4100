package com.valtevo.lostoncampus.features.uzoo_subject_chat.core;

/**
 * Report callbacks; each position is an index into the comment list.
 */
public interface CommentReportListener {

  void reportAnnoying(int position);

  void reportOffensive(int position);

  void reportSpam(int position);


}
