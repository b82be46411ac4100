/*
 * Builds a SubjectChatPresenter by resolving the view, API and preferences from their providers on
 * each get and passing them to the chat module's provideCorePresenter. This class caches nothing
 * itself. In the component it is wrapped in DoubleCheck, so the presenter is created there only
 * once.
 */
package com.valtevo.lostoncampus.features.uzoo_subject_chat.di.module;

import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Application.preferences.AppPreferences;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.SubjectChatPresenter;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.UZooSubjectView;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CorePresenterProvider implements Provider<SubjectChatPresenter> {
  private final UZooSubjectChatModule module;

  private final Provider<UZooSubjectView> viewProvider;

  private final Provider<LostApi> appServiceProvider;

  private final Provider<AppPreferences> preferencesProvider;

  public CorePresenterProvider(
      UZooSubjectChatModule module,
      Provider<UZooSubjectView> viewProvider,
      Provider<LostApi> appServiceProvider,
      Provider<AppPreferences> preferencesProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.appServiceProvider = appServiceProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static CorePresenterProvider create(
      UZooSubjectChatModule module,
      Provider<UZooSubjectView> viewProvider,
      Provider<LostApi> appServiceProvider,
      Provider<AppPreferences> preferencesProvider) {
    return new CorePresenterProvider(module, viewProvider, appServiceProvider, preferencesProvider);
  }

  /**
   * Takes values that are already resolved and calls the module directly. A null return from the
   * module throws NullPointerException with the given message.
   */
  public static SubjectChatPresenter provideCorePresenter(
      UZooSubjectChatModule instance,
      UZooSubjectView uzooView,
      LostApi appService,
      AppPreferences preferences) {
    return Preconditions.checkNotNull(
        instance.provideCorePresenter(uzooView, appService, preferences),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public SubjectChatPresenter get() {
    // Java evaluates the arguments left to right, so the view is resolved first, and a null
    // fragment fails before the API or preferences are requested.
    return provideCorePresenter(
        module, viewProvider.get(), appServiceProvider.get(), preferencesProvider.get());
  }
}
