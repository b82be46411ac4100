/*
 * Provider for the HTTP cache directory: get fetches the Context from its provider and asks
 * HttpModule for the directory, rejecting null with NullPointerException, and provideCacheDir is
 * the static form taking a Context directly. The directory feeds CacheFactory.
 */
package com.valtevo.lostoncampus.Application.module;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import java.io.File;

public final class CacheDirFactory implements Provider {
  private final HttpModule module;

  private final Provider<Context> contextProvider;

  public CacheDirFactory(HttpModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static File provideCacheDir(HttpModule module, Context context) {
    return Preconditions.checkNotNull(module.provideCacheDir(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public File get() {
    // The File is only a path; the okhttp_cache subdirectory is not created here.
    return Preconditions.checkNotNull(module.provideCacheDir(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CacheDirFactory create(HttpModule module, Provider<Context> contextProvider) {
    return new CacheDirFactory(module, contextProvider);
  }
}
