/*
 * Provider that builds Picasso from the application Context and the OkHttp3Downloader through
 * ImageModule.providePicasso, throwing NullPointerException on a null result; providePicasso is
 * the static form for callers holding both values.
 */
package com.valtevo.lostoncampus.Application.module;

import android.content.Context;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PicassoFactory implements Provider {
  private final ImageModule module;

  private final Provider<Context> contextProvider;

  private final Provider<OkHttp3Downloader> downloaderProvider;

  public PicassoFactory(
      ImageModule module,
      Provider<Context> contextProvider,
      Provider<OkHttp3Downloader> downloaderProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.downloaderProvider = downloaderProvider;
  }

  @Override
  public Picasso get() {
    // Under LocApplication, getApiService runs first in onCreate, so by the time this resolves the
    // downloader the shared OkHttpClient already exists and is reused.
    return Preconditions.checkNotNull(module.providePicasso(contextProvider.get(), downloaderProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PicassoFactory create(
      ImageModule module,
      Provider<Context> contextProvider,
      Provider<OkHttp3Downloader> downloaderProvider) {
    return new PicassoFactory(module, contextProvider, downloaderProvider);
  }

  /**
   * Skips the providers, so a Picasso built here is not the cached one the component returns.
   */
  public static Picasso providePicasso(ImageModule module, Context context, OkHttp3Downloader downloader) {
    return Preconditions.checkNotNull(module.providePicasso(context, downloader), "Cannot return null from a non-@Nullable @Provides method");
  }
}
