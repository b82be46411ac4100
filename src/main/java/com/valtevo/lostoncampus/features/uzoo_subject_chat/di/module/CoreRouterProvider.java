package com.valtevo.lostoncampus.features.uzoo_subject_chat.di.module;

import com.valtevo.lostoncampus.features.uzoo_subject_chat.UZooSubjectChatFragment;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.CommentReportListener;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Resolves the comment report listener to the fragment, which is the same object the view provider
 * returns.
 */
public final class CoreRouterProvider implements Provider<CommentReportListener> {
  private final UZooSubjectChatModule module;

  private final Provider<UZooSubjectChatFragment> fragmentProvider;

  public CoreRouterProvider(
      UZooSubjectChatModule module, Provider<UZooSubjectChatFragment> fragmentProvider) {
    this.module = module;
    this.fragmentProvider = fragmentProvider;
  }

  public static CoreRouterProvider create(
      UZooSubjectChatModule module, Provider<UZooSubjectChatFragment> fragmentProvider) {
    return new CoreRouterProvider(module, fragmentProvider);
  }

  public static CommentReportListener provideCoreRouter(
      UZooSubjectChatModule instance, UZooSubjectChatFragment fragment) {
    // Can only throw if the fragment is null, because provideCoreRouter returns its argument
    // unchanged.
    return Preconditions.checkNotNull(
        instance.provideCoreRouter(fragment),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public CommentReportListener get() {
    return provideCoreRouter(module, fragmentProvider.get());
  }
}
