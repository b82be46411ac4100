package com.valtevo.lostoncampus.Application.module;

import com.google.gson.Gson;

import d.a.b_2;

/**
 * Builds Gson from NetworkModule on every get. The static provideGson does the same for a given
 * module.
 */
public final class GsonFactory implements f.a.a_2 {
  private final NetworkModule module;

  public GsonFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return b_2.c(module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static GsonFactory create(NetworkModule module) {
    return new GsonFactory(module);
  }

  public static Gson provideGson(NetworkModule module) {
    return b_2.c(module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
