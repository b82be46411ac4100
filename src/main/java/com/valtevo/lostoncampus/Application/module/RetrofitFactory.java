package com.valtevo.lostoncampus.Application.module;

import com.google.gson.Gson;

import d.a.b_2;

import i.x;

import l.l_2;

/**
 * Combines the client and Gson providers through NetworkModule.provideRetrofit.
 */
public final class RetrofitFactory implements f.a.a_2 {
  private final NetworkModule module;

  private final f.a.a_2<x> clientProvider;

  private final f.a.a_2<Gson> gsonProvider;

  public RetrofitFactory(
      NetworkModule module,
      f.a.a_2<x> clientProvider,
      f.a.a_2<Gson> gsonProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  /**
   * Reads both providers on every call, so it follows whatever client and Gson they return.
   */
  @Override
  public l_2 get() {
    return b_2.c(module.provideRetrofit(clientProvider.get(), gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RetrofitFactory create(
      NetworkModule module,
      f.a.a_2<x> clientProvider,
      f.a.a_2<Gson> gsonProvider) {
    return new RetrofitFactory(module, clientProvider, gsonProvider);
  }

  /**
   * Static form for callers that already hold a client and a Gson.
   */
  public static l_2 provideRetrofit(NetworkModule module, x client, Gson gson) {
    return b_2.c(module.provideRetrofit(client, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
