/*
 * Hands out the fragment stored in UZooSubjectChatFragmentModule and throws NullPointerException
 * if the module holds null. A null fragment therefore surfaces on the first get, not when the
 * module is constructed.
 */
package com.valtevo.lostoncampus.features.uzoo_subject_chat.di.module;

import com.valtevo.lostoncampus.features.uzoo_subject_chat.UZooSubjectChatFragment;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class FragmentProvider implements Provider<UZooSubjectChatFragment> {
  private final UZooSubjectChatFragmentModule module;

  public FragmentProvider(UZooSubjectChatFragmentModule module) {
    this.module = module;
  }

  public static FragmentProvider create(UZooSubjectChatFragmentModule module) {
    return new FragmentProvider(module);
  }

  public static UZooSubjectChatFragment provideFragment(UZooSubjectChatFragmentModule instance) {
    return Preconditions.checkNotNull(instance.getFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public UZooSubjectChatFragment get() {
    return provideFragment(module);
  }
}
