/*
 * Provider that turns the four HTTP parts into one OkHttpClient through
 * HttpModule.provideOkHttpClient, rejecting a null result with NullPointerException; the static
 * provideOkHttpClient does the same for callers already holding the parts.
 */
package com.valtevo.lostoncampus.Application.module;

import com.valtevo.lostoncampus.Application.network.AuthInterceptor;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Assembles the HTTP client from the logging, cache, timing and auth providers. Shared by the
 * image downloader and the Retrofit builder.
 */
public final class OkHttpClientFactory implements Provider {
  private final HttpModule module;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private final Provider<Cache> cacheProvider;

  private final Provider<Interceptor> timingInterceptorProvider;

  private final Provider<AuthInterceptor> authInterceptorProvider;

  /**
   * Stores the providers unresolved; nothing is built until get.
   */
  public OkHttpClientFactory(
      HttpModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<Cache> cacheProvider,
      Provider<Interceptor> timingInterceptorProvider,
      Provider<AuthInterceptor> authInterceptorProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.cacheProvider = cacheProvider;
    this.timingInterceptorProvider = timingInterceptorProvider;
    this.authInterceptorProvider = authInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Each provider is resolved at call time in argument order, so the first get under
    // AppComponentImpl builds the logging interceptor, then the cache directory and Cache, then
    // the timing interceptor, then the auth interceptor with its Context and SharedPreferences.
    return Preconditions.checkNotNull(module.provideOkHttpClient(loggingInterceptorProvider.get(), cacheProvider.get(), timingInterceptorProvider.get(), authInterceptorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static OkHttpClientFactory create(
      HttpModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<Cache> cacheProvider,
      Provider<Interceptor> timingInterceptorProvider,
      Provider<AuthInterceptor> authInterceptorProvider) {
    // Called from AppComponentImpl.initialize, where the result is wrapped in DoubleCheck and
    // shared by ImageDownloaderFactory and RetrofitFactory.
    return new OkHttpClientFactory(module, loggingInterceptorProvider, cacheProvider, timingInterceptorProvider, authInterceptorProvider);
  }

  /**
   * Bypasses the providers, so no caching applies to a client built here.
   */
  public static OkHttpClient provideOkHttpClient(HttpModule module, HttpLoggingInterceptor loggingInterceptor, Cache cache, Interceptor timingInterceptor,
      AuthInterceptor authInterceptor) {
    return Preconditions.checkNotNull(module.provideOkHttpClient(loggingInterceptor, cache, timingInterceptor, authInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
