/*
 * Turns the fragment from its provider into a UZooSubjectView through the chat module, and rejects
 * a null result. Each get resolves the fragment again and asks the module again; the only caching
 * comes from the DoubleCheck wrapper in the component.
 */
package com.valtevo.lostoncampus.features.uzoo_subject_chat.di.module;

import com.valtevo.lostoncampus.features.uzoo_subject_chat.UZooSubjectChatFragment;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.UZooSubjectView;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CoreViewProvider implements Provider<UZooSubjectView> {
  private final UZooSubjectChatModule module;

  private final Provider<UZooSubjectChatFragment> fragmentProvider;

  public CoreViewProvider(
      UZooSubjectChatModule module, Provider<UZooSubjectChatFragment> fragmentProvider) {
    this.module = module;
    this.fragmentProvider = fragmentProvider;
  }

  public static CoreViewProvider create(
      UZooSubjectChatModule module, Provider<UZooSubjectChatFragment> fragmentProvider) {
    return new CoreViewProvider(module, fragmentProvider);
  }

  public static UZooSubjectView provideCoreView(
      UZooSubjectChatModule instance, UZooSubjectChatFragment fragment) {
    return Preconditions.checkNotNull(
        instance.provideCoreView(fragment),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public UZooSubjectView get() {
    // provideCoreView returns its argument, so the result is the fragment itself. A null fragment
    // has already thrown in FragmentProvider before reaching this point.
    return provideCoreView(module, fragmentProvider.get());
  }
}
