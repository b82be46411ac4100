package com.valtevo.lostoncampus.Application.module;

import d.a.b_2;

import i.u;

/**
 * Supplies the interceptor that logs response time under the "Retrofit" tag. Each module call
 * returns a new instance.
 */
public final class TimingInterceptorFactory implements f.a.a_2 {
  private final HttpModule module;

  public TimingInterceptorFactory(HttpModule module) {
    this.module = module;
  }

  @Override
  public u get() {
    return b_2.c(module.provideTimingInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TimingInterceptorFactory create(HttpModule module) {
    return new TimingInterceptorFactory(module);
  }

  public static u provideTimingInterceptor(HttpModule module) {
    return b_2.c(module.provideTimingInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
