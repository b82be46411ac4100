/*
 * Provider for HttpModule's timing interceptor: each get asks the module for a new anonymous
 * Interceptor and rejects null with NullPointerException, and provideTimingInterceptor is the
 * static form. OkHttpClientFactory adds the result as a network interceptor.
 */
package com.valtevo.lostoncampus.Application.module;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;

public final class TimingInterceptorFactory implements Provider {
  private final HttpModule module;

  public TimingInterceptorFactory(HttpModule module) {
    this.module = module;
  }

  @Override
  public Interceptor get() {
    return Preconditions.checkNotNull(module.provideTimingInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TimingInterceptorFactory create(HttpModule module) {
    return new TimingInterceptorFactory(module);
  }

  public static Interceptor provideTimingInterceptor(HttpModule module) {
    return Preconditions.checkNotNull(module.provideTimingInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
