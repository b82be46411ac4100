package com.valtevo.lostoncampus.Application.module;

import com.valtevo.lostoncampus.Application.network.LostApi;

import d.a.b_2;

import l.l_2;

/**
 * Creates LostApi from the l_2 value that RetrofitFactory supplies.
 */
public final class ApiServiceFactory implements f.a.a_2 {
  private final NetworkModule module;

  private final f.a.a_2<l_2> retrofitProvider;

  public ApiServiceFactory(NetworkModule module, f.a.a_2<l_2> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Each call reads retrofitProvider and asks NetworkModule for a LostApi.
   */
  @Override
  public LostApi get() {
    return b_2.c(module.provideApiService(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApiServiceFactory create(NetworkModule module, f.a.a_2<l_2> retrofitProvider) {
    return new ApiServiceFactory(module, retrofitProvider);
  }

  /**
   * Static form for callers with an l_2 in hand.
   */
  public static LostApi provideApiService(NetworkModule module, l_2 retrofit) {
    return b_2.c(module.provideApiService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
