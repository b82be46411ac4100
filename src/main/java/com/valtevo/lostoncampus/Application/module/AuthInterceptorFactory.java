/*
 * Provider that builds the AuthInterceptor by handing the current Context and SharedPreferences to
 * HttpModule.provideAuthInterceptor. The static method does the same with arguments the caller
 * already has. Both paths throw a NullPointerException with the shown message if the module
 * returns null.
 */
package com.valtevo.lostoncampus.Application.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtevo.lostoncampus.Application.network.AuthInterceptor;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the AuthInterceptor that OkHttpClientFactory adds to the HTTP client.
 */
public final class AuthInterceptorFactory implements Provider {
  private final HttpModule module;

  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  /**
   * preferencesProvider is the same field that backs AppComponent.getPreferences, so both read one
   * preferences file.
   */
  public AuthInterceptorFactory(
      HttpModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static AuthInterceptor provideAuthInterceptor(HttpModule module, Context context,
      SharedPreferences preferences) {
    // Follows the same null rule as get. The caller supplies the context and preferences, so
    // neither provider is touched.
    return Preconditions.checkNotNull(module.provideAuthInterceptor(context, preferences), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Context and preferences are read from their providers on each call.
   */
  @Override
  public AuthInterceptor get() {
    return Preconditions.checkNotNull(module.provideAuthInterceptor(contextProvider.get(), preferencesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AuthInterceptorFactory create(
      HttpModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider) {
    // Only keeps the three references. Nothing is built until get runs.
    return new AuthInterceptorFactory(module, contextProvider, preferencesProvider);
  }
}
