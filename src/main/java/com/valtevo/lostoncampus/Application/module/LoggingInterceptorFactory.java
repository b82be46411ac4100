package com.valtevo.lostoncampus.Application.module;

import d.a.b_2;

import i.h0.a_2;

/**
 * Supplies HttpModule's logging interceptor. Its output is discarded even though its level is set
 * to BODY.
 */
public final class LoggingInterceptorFactory implements f.a.a_2 {
  private final HttpModule module;

  public LoggingInterceptorFactory(HttpModule module) {
    this.module = module;
  }

  @Override
  public a_2 get() {
    return b_2.c(module.provideLoggingInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LoggingInterceptorFactory create(HttpModule module) {
    return new LoggingInterceptorFactory(module);
  }

  public static a_2 provideLoggingInterceptor(HttpModule module) {
    return b_2.c(module.provideLoggingInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
