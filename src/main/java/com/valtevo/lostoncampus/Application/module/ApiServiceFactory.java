/*
 * Turns the shared Retrofit into the LostApi implementation: get pulls Retrofit from its provider
 * on each call and hands it to NetworkModule.provideApiService, and a null result becomes a
 * NullPointerException with the fixed message.
 */
package com.valtevo.lostoncampus.Application.module;

import com.valtevo.lostoncampus.Application.network.LostApi;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Creates LostApi from the Retrofit value that RetrofitFactory supplies.
 */
public final class ApiServiceFactory implements Provider {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiServiceFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LostApi get() {
    // Without the DoubleCheck wrapper in AppComponentImpl, each call here would ask Retrofit for a
    // fresh LostApi proxy.
    return Preconditions.checkNotNull(module.provideApiService(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApiServiceFactory create(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new ApiServiceFactory(module, retrofitProvider);
  }

  /**
   * Static form for callers with an Retrofit in hand.
   */
  public static LostApi provideApiService(NetworkModule module, Retrofit retrofit) {
    return Preconditions.checkNotNull(module.provideApiService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
