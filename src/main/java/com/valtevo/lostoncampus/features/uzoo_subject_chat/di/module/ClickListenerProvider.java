/*
 * Supplies the comment click listener to Dagger's graph. get() fetches the fragment from its
 * provider on every call and passes it, with the module, to the static provideClickListener, which
 * asks the module for the listener and rejects a null result. create() and the static method let
 * callers build the factory, or run the provision, without holding an instance.
 */
package com.valtevo.lostoncampus.features.uzoo_subject_chat.di.module;

import com.valtevo.lostoncampus.features.uzoo_subject_chat.UZooSubjectChatFragment;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.CommentClickListener;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Resolves the comment click listener to the fragment, which is the same object the view provider
 * returns.
 */
public final class ClickListenerProvider implements Provider<CommentClickListener> {
  private final UZooSubjectChatModule module;

  private final Provider<UZooSubjectChatFragment> fragmentProvider;

  public ClickListenerProvider(
      UZooSubjectChatModule module, Provider<UZooSubjectChatFragment> fragmentProvider) {
    this.module = module;
    this.fragmentProvider = fragmentProvider;
  }

  public static ClickListenerProvider create(
      UZooSubjectChatModule module, Provider<UZooSubjectChatFragment> fragmentProvider) {
    return new ClickListenerProvider(module, fragmentProvider);
  }

  public static CommentClickListener provideClickListener(
      UZooSubjectChatModule instance, UZooSubjectChatFragment fragment) {
    // Can only throw if the fragment is null, because provideClickListener returns its argument
    // unchanged.
    return Preconditions.checkNotNull(
        instance.provideClickListener(fragment),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public CommentClickListener get() {
    // Nothing is cached here: each call asks fragmentProvider again, so the listener follows
    // whichever fragment that provider returns.
    return provideClickListener(module, fragmentProvider.get());
  }
}
