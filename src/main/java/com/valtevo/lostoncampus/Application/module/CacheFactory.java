/*
 * Provider that wraps the directory from CacheDirFactory in an OkHttp Cache via
 * HttpModule.provideCache; get resolves the directory on each call, provideCache takes one
 * directly, and a null result raises NullPointerException.
 */
package com.valtevo.lostoncampus.Application.module;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;

import java.io.File;

public final class CacheFactory implements Provider {
  private final HttpModule module;

  private final Provider<File> cacheDirProvider;

  public CacheFactory(HttpModule module, Provider<File> cacheDirProvider) {
    this.module = module;
    this.cacheDirProvider = cacheDirProvider;
  }

  public static Cache provideCache(HttpModule module, File cacheDir) {
    return Preconditions.checkNotNull(module.provideCache(cacheDir), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Cache get() {
    // Under AppComponentImpl this runs once, since DoubleCheck caches the result and the one
    // shared client uses that Cache.
    return Preconditions.checkNotNull(module.provideCache(cacheDirProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CacheFactory create(HttpModule module,
      Provider<File> cacheDirProvider) {
    return new CacheFactory(module, cacheDirProvider);
  }
}
