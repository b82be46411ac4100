package com.valtevo.lostoncampus.Application.module;

import com.valtevo.lostoncampus.Application.network.AuthInterceptor;

import d.a.b_2;

import i.c_2;
import i.h0.a_2;
import i.u;
import i.x;

/**
 * Assembles the HTTP client from the logging, cache, timing and auth providers. Shared by the
 * image downloader and the l_2 builder.
 */
public final class OkHttpClientFactory implements f.a.a_2 {
  private final HttpModule module;

  private final f.a.a_2<a_2> loggingInterceptorProvider;

  private final f.a.a_2<c_2> cacheProvider;

  private final f.a.a_2<u> timingInterceptorProvider;

  private final f.a.a_2<AuthInterceptor> storeProvider;

  public OkHttpClientFactory(
      HttpModule module,
      f.a.a_2<a_2> loggingInterceptorProvider,
      f.a.a_2<c_2> cacheProvider,
      f.a.a_2<u> timingInterceptorProvider,
      f.a.a_2<AuthInterceptor> storeProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.cacheProvider = cacheProvider;
    this.timingInterceptorProvider = timingInterceptorProvider;
    this.storeProvider = storeProvider;
  }

  /**
   * Reads all four providers on every call, so each call asks HttpModule again.
   */
  @Override
  public x get() {
    return b_2.c(module.provideOkHttpClient(loggingInterceptorProvider.get(), cacheProvider.get(), timingInterceptorProvider.get(), storeProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static OkHttpClientFactory create(
      HttpModule module,
      f.a.a_2<a_2> loggingInterceptorProvider,
      f.a.a_2<c_2> cacheProvider,
      f.a.a_2<u> timingInterceptorProvider,
      f.a.a_2<AuthInterceptor> storeProvider) {
    return new OkHttpClientFactory(module, loggingInterceptorProvider, cacheProvider, timingInterceptorProvider, storeProvider);
  }

  /**
   * Static form taking ready-made interceptors and cache. The argument order matches
   * HttpModule.provideOkHttpClient.
   */
  public static x provideOkHttpClient(HttpModule module, a_2 loggingInterceptor, c_2 cache, u timingInterceptor,
      AuthInterceptor store) {
    return b_2.c(module.provideOkHttpClient(loggingInterceptor, cache, timingInterceptor, store), "Cannot return null from a non-@Nullable @Provides method");
  }
}
