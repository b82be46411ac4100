package com.valtevo.lostoncampus.Application.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtevo.lostoncampus.Application.network.AuthInterceptor;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the AuthInterceptor that OkHttpClientFactory adds to the HTTP client.
 */
public final class LocalStoreFactory implements Provider {
  private final HttpModule module;

  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  /**
   * preferencesProvider is the same field that backs AppComponent.getPreferences, so both read one
   * preferences file.
   */
  public LocalStoreFactory(
      HttpModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static AuthInterceptor provideStore(HttpModule module, Context context,
      SharedPreferences preferences) {
    return Preconditions.checkNotNull(module.provideStore(context, preferences), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Context and preferences are read from their providers on each call.
   */
  @Override
  public AuthInterceptor get() {
    return Preconditions.checkNotNull(module.provideStore(contextProvider.get(), preferencesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LocalStoreFactory create(
      HttpModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new LocalStoreFactory(module, contextProvider, preferencesProvider);
  }
}
