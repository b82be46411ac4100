/*
 * Provider that resolves the Context on each get and asks AssetsModule for its AssetManager; the
 * static provideAssets does the same for a caller that already holds a Context, and both turn a
 * null result into NullPointerException.
 */
package com.valtevo.lostoncampus.Application.module;

import android.content.Context;
import android.content.res.AssetManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AssetManagerFactory implements Provider {
  private final AssetsModule module;

  private final Provider<Context> contextProvider;

  public AssetManagerFactory(AssetsModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static AssetManager provideAssets(AssetsModule module, Context context) {
    return Preconditions.checkNotNull(module.provideAssets(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public AssetManager get() {
    // contextProvider is the cached DoubleCheck in AppComponentImpl, so every call reads the same
    // application Context.
    return Preconditions.checkNotNull(module.provideAssets(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AssetManagerFactory create(AssetsModule module, Provider<Context> contextProvider) {
    return new AssetManagerFactory(module, contextProvider);
  }
}
