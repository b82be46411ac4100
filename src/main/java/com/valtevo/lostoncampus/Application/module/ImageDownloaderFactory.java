package com.valtevo.lostoncampus.Application.module;

import c.f.a.a_2;

import d.a.b_2;

import i.x;

/**
 * Wraps the shared client provider so image downloads use the same HTTP client as API calls.
 */
public final class ImageDownloaderFactory implements f.a.a_2 {
  private final ImageModule module;

  private final f.a.a_2<x> clientProvider;

  public ImageDownloaderFactory(ImageModule module, f.a.a_2<x> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  /**
   * Reads the client provider on every call.
   */
  @Override
  public a_2 get() {
    return b_2.c(module.createDownloader(clientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ImageDownloaderFactory create(ImageModule module, f.a.a_2<x> clientProvider) {
    return new ImageDownloaderFactory(module, clientProvider);
  }

  public static a_2 createDownloader(ImageModule module, x client) {
    return b_2.c(module.createDownloader(client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
