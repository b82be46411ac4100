/*
 * Implemented by the host that receives the taps; AdapterProvider passes one to the module when
 * building UZooSubjectAdapter.
 */
package com.valtevo.lostoncampus.features.uzoo_subject_chat.core;

/**
 * Taps on a comment row's love, reply and more buttons; each position is an index into the comment
 * list.
 */
public interface CommentClickListener {

  void onLoveClicked(int position);

  void onReplyClicked(int position);

  void onMoreClicked(int position);


}
