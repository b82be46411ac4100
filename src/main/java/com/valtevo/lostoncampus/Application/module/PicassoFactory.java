package com.valtevo.lostoncampus.Application.module;

import android.content.Context;

import c.f.a.a_2;
import c.h.a.t;

import d.a.b_2;

/**
 * Supplies the value behind AppComponent.getPicasso, built from the context and the downloader
 * over the shared client.
 */
public final class PicassoFactory implements f.a.a_2 {
  private final ImageModule module;

  private final f.a.a_2<Context> contextProvider;

  private final f.a.a_2<a_2> downloaderProvider;

  public PicassoFactory(
      ImageModule module,
      f.a.a_2<Context> contextProvider,
      f.a.a_2<a_2> downloaderProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.downloaderProvider = downloaderProvider;
  }

  /**
   * Reads both providers on every call, and ImageModule.providePicasso runs again each time.
   */
  @Override
  public t get() {
    return b_2.c(module.providePicasso(contextProvider.get(), downloaderProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PicassoFactory create(
      ImageModule module,
      f.a.a_2<Context> contextProvider,
      f.a.a_2<a_2> downloaderProvider) {
    return new PicassoFactory(module, contextProvider, downloaderProvider);
  }

  public static t providePicasso(ImageModule module, Context context, a_2 downloader) {
    return b_2.c(module.providePicasso(context, downloader), "Cannot return null from a non-@Nullable @Provides method");
  }
}
