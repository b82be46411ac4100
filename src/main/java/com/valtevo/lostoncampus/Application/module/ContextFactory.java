/*
 * Provider that reads the Context held by ContextModule and returns it, throwing
 * NullPointerException when the module was built with null; provideContext is the static form.
 * AppComponentImpl feeds the application into ContextModule.
 */
package com.valtevo.lostoncampus.Application.module;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextFactory implements Provider {
  private final ContextModule module;

  public ContextFactory(ContextModule module) {
    this.module = module;
  }

  public static Context provideContext(ContextModule module) {
    return Preconditions.checkNotNull(module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ContextFactory create(ContextModule module) {
    return new ContextFactory(module);
  }
}
