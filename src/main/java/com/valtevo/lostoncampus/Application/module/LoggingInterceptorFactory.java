/*
 * Provider for HttpModule's logging interceptor: get asks the module for a new interceptor on
 * every call and rejects null with NullPointerException, and provideLoggingInterceptor is the
 * static form. AppComponentImpl caches the first result, and OkHttpClientFactory adds it to the
 * client.
 */
package com.valtevo.lostoncampus.Application.module;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.logging.HttpLoggingInterceptor;

public final class LoggingInterceptorFactory implements Provider {
  private final HttpModule module;

  public LoggingInterceptorFactory(HttpModule module) {
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return Preconditions.checkNotNull(module.provideLoggingInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LoggingInterceptorFactory create(HttpModule module) {
    return new LoggingInterceptorFactory(module);
  }

  public static HttpLoggingInterceptor provideLoggingInterceptor(HttpModule module) {
    return Preconditions.checkNotNull(module.provideLoggingInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
