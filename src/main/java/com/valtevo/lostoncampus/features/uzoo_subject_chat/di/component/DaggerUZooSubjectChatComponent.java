/*
 * Wires up the subject chat fragment's dependencies. A Builder collects the fragment module, an
 * optional chat module and the AppComponent, and the private constructor passes them to
 * initialize, which chains the providers. The fragment feeds the view and the click listener; the
 * view, API and preferences feed the presenter; and the presenter, Picasso, click listener and
 * asset manager feed the adapter. Providers built from the modules are cached per component, while
 * those backed by AppComponent call it again on every get. inject then sets the cached presenter
 * and adapter on the fragment, and takes prefs and Picasso straight from AppComponent.
 */
package com.valtevo.lostoncampus.features.uzoo_subject_chat.di.component;

import android.content.res.AssetManager;

import com.squareup.picasso.Picasso;

import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Application.component.AppComponent;
import com.valtevo.lostoncampus.Application.preferences.AppPreferences;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.UZooSubjectChatFragment;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.UZooSubjectChatFragmentInjector;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.CommentClickListener;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.SubjectChatPresenter;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.UZooSubjectAdapter;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.UZooSubjectView;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.di.module.AdapterProvider;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.di.module.CorePresenterProvider;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.di.module.ClickListenerProvider;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.di.module.CoreViewProvider;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.di.module.FragmentProvider;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.di.module.UZooSubjectChatFragmentModule;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.di.module.UZooSubjectChatModule;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The cached providers live in this instance, so building a second component produces a second
 * presenter and adapter instead of reusing the first ones.
 */
public final class DaggerUZooSubjectChatComponent implements UZooSubjectChatComponent {
  private final AppComponent appComponent;

  private Provider<UZooSubjectChatFragment> fragmentProvider;

  private Provider<UZooSubjectView> viewProvider;

  private Provider<LostApi> appServiceProvider;

  private Provider<AppPreferences> preferencesProvider;

  private Provider<SubjectChatPresenter> presenterProvider;

  private Provider<Picasso> picassoProvider;

  private Provider<CommentClickListener> clickListenerProvider;

  private Provider<AssetManager> assetManagerProvider;

  private Provider<UZooSubjectAdapter> adapterProvider;

  private DaggerUZooSubjectChatComponent(
      UZooSubjectChatFragmentModule fragmentModuleParam,
      UZooSubjectChatModule chatModuleParam,
      AppComponent appComponentParam) {
    // Kept because injectFragment reads prefs and the Picasso instance straight from AppComponent rather
    // than through a provider field.
    this.appComponent = appComponentParam;
    initialize(fragmentModuleParam, chatModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(
      final UZooSubjectChatFragmentModule fragmentModuleParam,
      final UZooSubjectChatModule chatModuleParam,
      final AppComponent appComponentParam) {
    // Module-provided objects are wrapped in DoubleCheck so each is created only once per component.
    this.fragmentProvider =
        DoubleCheck.provider(FragmentProvider.create(fragmentModuleParam));
    // View and click listener both resolve to the one fragment held by the fragment module, through the
    // same cached fragment provider.
    this.viewProvider =
        DoubleCheck.provider(
            CoreViewProvider.create(chatModuleParam, fragmentProvider));
    // The four AppComponent-backed providers are not wrapped in DoubleCheck, so each get asks
    // AppComponent again. Here they are read only while the cached presenter and adapter are first
    // built.
    this.appServiceProvider = new AppServiceProvider(appComponentParam);
    this.preferencesProvider = new PreferencesProvider(appComponentParam);
    // Order matters here: create captures the current values of viewProvider, appServiceProvider
    // and preferencesProvider. Moving this line above their assignments would capture null and
    // fail on the first get.
    this.presenterProvider =
        DoubleCheck.provider(
            CorePresenterProvider.create(
                chatModuleParam, viewProvider, appServiceProvider, preferencesProvider));
    this.picassoProvider = new PicassoProvider(appComponentParam);
    this.clickListenerProvider =
        DoubleCheck.provider(ClickListenerProvider.create(chatModuleParam, fragmentProvider));
    this.assetManagerProvider = new AssetManagerProvider(appComponentParam);
    // Must come after the presenter, Picasso, click listener and asset manager providers are
    // assigned, for the same reason as the presenter: create captures the field values as they
    // stand now.
    this.adapterProvider =
        DoubleCheck.provider(
            AdapterProvider.create(
                chatModuleParam,
                presenterProvider,
                picassoProvider,
                clickListenerProvider,
                assetManagerProvider));
  }

  /**
   * The presenter is set before the adapter, and the adapter is built from
   * presenterProvider.get(), which returns the same cached presenter. As a result, the fragment
   * and its adapter share one presenter, and a second inject on the same component sets those same
   * two objects again.
   */
  private UZooSubjectChatFragment injectFragment(UZooSubjectChatFragment instance) {
    // The first get walks the whole chain down to fragmentModule.getFragment(); if the module
    // holds a null fragment, a NullPointerException is thrown here, before any field is set.
    UZooSubjectChatFragmentInjector.setPresenter(
        instance, presenterProvider.get());
    UZooSubjectChatFragmentInjector.setAdapter(
        instance, adapterProvider.get());
    // Prefs come from getPreferences(), while the presenter's AppPreferences comes from
    // getAppPreferences(), so they are not guaranteed to be the same object. A null from either call
    // throws NullPointerException during injection.
    UZooSubjectChatFragmentInjector.setPrefs(
        instance, Preconditions.checkNotNull(
            appComponent.getPreferences(),
            "Cannot return null from a non-@Nullable component method"));
    UZooSubjectChatFragmentInjector.setPicasso(
        instance, Preconditions.checkNotNull(
            appComponent.getPicasso(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The returned instance is discarded. The fragment passed in does not have to be the one held by
   * the fragment module: the presenter's view and the adapter's click listener are always the
   * module's fragment.
   */
  @Override
  public void inject(UZooSubjectChatFragment fragment) {
    injectFragment(fragment);
  }

  public static final class Builder {
    private UZooSubjectChatFragmentModule fragmentModule;

    private UZooSubjectChatModule chatModule;

    private AppComponent appComponent;

    private Builder() {}

    /**
     * build() throws IllegalStateException if setFragmentModule or setAppComponent was never called.
     */
    public UZooSubjectChatComponent build() {
      // The checks run in order, so a missing fragment module is reported before a missing
      // AppComponent.
      Preconditions.checkBuilderRequirement(fragmentModule, UZooSubjectChatFragmentModule.class);
      // The Builder has no setter for the chat module, so a default one is always created here.
      if (chatModule == null) {
        this.chatModule = new UZooSubjectChatModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerUZooSubjectChatComponent(fragmentModule, chatModule, appComponent);
    }

    /**
     * Calling a setter again replaces the earlier value; passing null throws NullPointerException
     * at once rather than at build().
     */
    public Builder setFragmentModule(UZooSubjectChatFragmentModule fragmentModule) {
      this.fragmentModule = Preconditions.checkNotNull(fragmentModule);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * A null from getApiService() throws NullPointerException with the given message. The same holds
   * for the preferences, Picasso and asset manager providers below.
   */
  private static class AppServiceProvider implements Provider<LostApi> {
    private final AppComponent appComponent;

    AppServiceProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public LostApi get() {
      return Preconditions.checkNotNull(appComponent.getApiService(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class PreferencesProvider implements Provider<AppPreferences> {
    private final AppComponent appComponent;

    PreferencesProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public AppPreferences get() {
      return Preconditions.checkNotNull(appComponent.getAppPreferences(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Returns the same source as setPicasso in injectFragment, because both call
   * appComponent.getPicasso().
   */
  private static class PicassoProvider implements Provider<Picasso> {
    private final AppComponent appComponent;

    PicassoProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Picasso get() {
      return Preconditions.checkNotNull(appComponent.getPicasso(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * The asset manager is read only when the adapter is first built, through the cached adapter
   * provider.
   */
  private static class AssetManagerProvider implements Provider<AssetManager> {
    private final AppComponent appComponent;

    AssetManagerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public AssetManager get() {
      return Preconditions.checkNotNull(appComponent.getAssetManager(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
