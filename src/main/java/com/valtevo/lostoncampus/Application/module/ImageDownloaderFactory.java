/*
 * Provider that wraps the shared OkHttpClient in Picasso's OkHttp3Downloader via ImageModule; get
 * pulls the client from its provider per call, createDownloader takes one directly, and null
 * results raise NullPointerException. PicassoFactory consumes the downloader.
 */
package com.valtevo.lostoncampus.Application.module;

import com.jakewharton.picasso.OkHttp3Downloader;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ImageDownloaderFactory implements Provider {
  private final ImageModule module;

  private final Provider<OkHttpClient> clientProvider;

  public ImageDownloaderFactory(ImageModule module, Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public OkHttp3Downloader get() {
    // Because the client comes from the same cached provider Retrofit uses, image downloads use
    // the same cache and interceptors as API calls.
    return Preconditions.checkNotNull(module.createDownloader(clientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ImageDownloaderFactory create(ImageModule module, Provider<OkHttpClient> clientProvider) {
    return new ImageDownloaderFactory(module, clientProvider);
  }

  public static OkHttp3Downloader createDownloader(ImageModule module, OkHttpClient client) {
    return Preconditions.checkNotNull(module.createDownloader(client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
