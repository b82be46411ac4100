package com.valtevo.lostoncampus.Application.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtevo.lostoncampus.Application.network.AuthInterceptor;

import d.a.b_2;

/**
 * Builds the AuthInterceptor that OkHttpClientFactory adds to the HTTP client.
 */
public final class LocalStoreFactory implements f.a.a_2 {
  private final HttpModule module;

  private final f.a.a_2<Context> contextProvider;

  private final f.a.a_2<SharedPreferences> preferencesProvider;

  /**
   * preferencesProvider is the same field that backs AppComponent.getPreferences, so both read one
   * preferences file.
   */
  public LocalStoreFactory(
      HttpModule module,
      f.a.a_2<Context> contextProvider,
      f.a.a_2<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static AuthInterceptor provideStore(HttpModule module, Context context,
      SharedPreferences preferences) {
    return b_2.c(module.provideStore(context, preferences), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Context and preferences are read from their providers on each call.
   */
  @Override
  public AuthInterceptor get() {
    return b_2.c(module.provideStore(contextProvider.get(), preferencesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LocalStoreFactory create(
      HttpModule module,
      f.a.a_2<Context> contextProvider,
      f.a.a_2<SharedPreferences> preferencesProvider) {
    return new LocalStoreFactory(module, contextProvider, preferencesProvider);
  }
}
