package com.valtevo.lostoncampus.features.uzoo_subject_chat.di.component;

import com.valtevo.lostoncampus.features.uzoo_subject_chat.UZooSubjectChatFragment;

/**
 * The fragment's presenter, adapter, prefs and picasso fields are filled only by calling inject.
 */
public interface UZooSubjectChatComponent {
  void inject(UZooSubjectChatFragment fragment);
}
