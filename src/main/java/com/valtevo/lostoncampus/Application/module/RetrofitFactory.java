/*
 * Provider that combines the shared OkHttpClient and Gson into Retrofit through
 * NetworkModule.provideRetrofit and rejects a null result with NullPointerException;
 * provideRetrofit is the static form.
 */
package com.valtevo.lostoncampus.Application.module;

import com.google.gson.Gson;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitFactory implements Provider {
  private final NetworkModule module;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Gson> gsonProvider;

  public RetrofitFactory(
      NetworkModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // The client is resolved before Gson, following Java's left-to-right argument order; under
    // AppComponentImpl both come from cached providers, so this Retrofit uses the same client as
    // Picasso and the same Gson as AppPreferences.
    return Preconditions.checkNotNull(module.provideRetrofit(clientProvider.get(), gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RetrofitFactory create(
      NetworkModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<Gson> gsonProvider) {
    return new RetrofitFactory(module, clientProvider, gsonProvider);
  }

  public static Retrofit provideRetrofit(NetworkModule module, OkHttpClient client, Gson gson) {
    return Preconditions.checkNotNull(module.provideRetrofit(client, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
