package com.valtevo.lostoncampus.Application.module;

import android.content.Context;

import d.a.b_2;

/**
 * Supplies the ContextModule's Context to every factory that asks for one.
 */
public final class ContextFactory implements f.a.a_2 {
  private final ContextModule module;

  public ContextFactory(ContextModule module) {
    this.module = module;
  }

  public static Context provideContext(ContextModule module) {
    return b_2.c(module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Returns the same module Context on every call.
   */
  @Override
  public Context get() {
    return b_2.c(module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ContextFactory create(ContextModule module) {
    return new ContextFactory(module);
  }
}
