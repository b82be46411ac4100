package com.valtevo.lostoncampus.Application.module;

import android.content.Context;
import android.content.res.AssetManager;

import d.a.b_2;

/**
 * Produces the graph's AssetManager from AssetsModule and the context provider.
 */
public final class AssetManagerFactory implements f.a.a_2 {
  private final AssetsModule module;

  private final f.a.a_2<Context> contextProvider;

  public AssetManagerFactory(AssetsModule module, f.a.a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static AssetManager provideAssets(AssetsModule module, Context context) {
    return b_2.c(module.provideAssets(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Reads the context provider on every call. The static provideAssets serves callers that already
   * hold a Context.
   */
  @Override
  public AssetManager get() {
    return b_2.c(module.provideAssets(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AssetManagerFactory create(AssetsModule module, f.a.a_2<Context> contextProvider) {
    return new AssetManagerFactory(module, contextProvider);
  }
}
