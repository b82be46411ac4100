package com.valtevo.lostoncampus.Application.module;

import d.a.b_2;

import i.c_2;

import java.io.File;

/**
 * Creates the HTTP cache in the directory from CacheDirFactory, sized at 10,000,000 bytes by
 * HttpModule.
 */
public final class CacheFactory implements f.a.a_2 {
  private final HttpModule module;

  private final f.a.a_2<File> cacheDirProvider;

  public CacheFactory(HttpModule module, f.a.a_2<File> cacheDirProvider) {
    this.module = module;
    this.cacheDirProvider = cacheDirProvider;
  }

  public static c_2 provideCache(HttpModule module, File cacheDir) {
    return b_2.c(module.provideCache(cacheDir), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Reads the directory provider on every call.
   */
  @Override
  public c_2 get() {
    return b_2.c(module.provideCache(cacheDirProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CacheFactory create(HttpModule module,
      f.a.a_2<File> cacheDirProvider) {
    return new CacheFactory(module, cacheDirProvider);
  }
}
