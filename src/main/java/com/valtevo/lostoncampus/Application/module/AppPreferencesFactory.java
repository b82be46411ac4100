/*
 * Dagger-style provider that produces AppPreferences by calling
 * AppStorageModule.provideAppPreferences. It can do this lazily through get, using three injected
 * providers, or directly through the static method when the caller already holds the arguments.
 * Both paths reject a null result with a NullPointerException carrying the shown message. So the
 * module method must not return null for any input.
 */
package com.valtevo.lostoncampus.Application.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valtevo.lostoncampus.Application.preferences.AppPreferences;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds AppPreferences from the context, the shared preferences and the Gson from
 * NetworkModule.provideGson.
 */
public final class AppPreferencesFactory implements Provider {
  private final AppStorageModule module;

  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * The Gson here has the POI, comment-link and data-envelope adapters registered, the same setup
   * the network side uses.
   */
  public AppPreferencesFactory(
      AppStorageModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.gsonProvider = gsonProvider;
  }

  /**
   * Reads all three providers on every call.
   */
  @Override
  public AppPreferences get() {
    // Nothing is cached here. Each call reaches the module method again, so repeated calls return
    // whatever the module returns each time.
    return Preconditions.checkNotNull(module.provideAppPreferences(contextProvider.get(), preferencesProvider.get(), gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only stores the module and the providers. None of the providers is read until get is called.
   */
  public static AppPreferencesFactory create(
      AppStorageModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<Gson> gsonProvider) {
    return new AppPreferencesFactory(module, contextProvider, preferencesProvider, gsonProvider);
  }

  /**
   * Static form for callers that already hold the three arguments.
   */
  public static AppPreferences provideAppPreferences(AppStorageModule module, Context context,
      SharedPreferences preferences, Gson gson) {
    // Follows the same null rule as get. No provider is consulted, because the caller passes the
    // context, preferences and Gson itself.
    return Preconditions.checkNotNull(module.provideAppPreferences(context, preferences, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
