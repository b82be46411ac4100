package com.valtevo.lostoncampus.features.uzoo_subject_chat.di.module;

import com.valtevo.lostoncampus.features.uzoo_subject_chat.UZooSubjectChatFragment;

/**
 * Holds the fragment that is then provided as both view and click listener. A null fragment is accepted
 * here but fails in FragmentProvider on first use.
 */
public class UZooSubjectChatFragmentModule {
  private final UZooSubjectChatFragment fragment;

  public UZooSubjectChatFragmentModule(
      UZooSubjectChatFragment fragment) {
    this.fragment = fragment;
  }

  public UZooSubjectChatFragment getFragment() {
    return fragment;
  }
}
