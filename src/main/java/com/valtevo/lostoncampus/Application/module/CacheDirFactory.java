package com.valtevo.lostoncampus.Application.module;

import android.content.Context;

import d.a.b_2;

import java.io.File;

/**
 * Supplies the okhttp_cache folder under the app cache directory. The directory itself is not
 * created here.
 */
public final class CacheDirFactory implements f.a.a_2 {
  private final HttpModule module;

  private final f.a.a_2<Context> contextProvider;

  public CacheDirFactory(HttpModule module, f.a.a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static File provideCacheDir(HttpModule module, Context context) {
    return b_2.c(module.provideCacheDir(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Reads the context provider on every call.
   */
  @Override
  public File get() {
    return b_2.c(module.provideCacheDir(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CacheDirFactory create(HttpModule module, f.a.a_2<Context> contextProvider) {
    return new CacheDirFactory(module, contextProvider);
  }
}
