/*
 * Builds the application's dependency graph by hand: a Builder fills in default modules, the
 * constructor runs initialize once, and initialize wires each factory to the providers it depends
 * on. DoubleCheck.provider caches the first object a factory builds, so each getter returns one
 * shared instance per component and nothing is built until first requested. The OkHttpClient is
 * built once and shared by Picasso's downloader and Retrofit, and the Gson from NetworkModule is
 * shared by Retrofit and AppPreferences.
 */
package com.valtevo.lostoncampus.Application.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import com.google.gson.Gson;
import com.valtevo.lostoncampus.Application.module.ApiServiceFactory;
import com.valtevo.lostoncampus.Application.module.AppStorageModule;
import com.valtevo.lostoncampus.Application.module.AssetManagerFactory;
import com.valtevo.lostoncampus.Application.module.AssetsModule;
import com.valtevo.lostoncampus.Application.module.CacheDirFactory;
import com.valtevo.lostoncampus.Application.module.CacheFactory;
import com.valtevo.lostoncampus.Application.module.ContextFactory;
import com.valtevo.lostoncampus.Application.module.ContextModule;
import com.valtevo.lostoncampus.Application.module.GsonFactory;
import com.valtevo.lostoncampus.Application.module.HttpModule;
import com.valtevo.lostoncampus.Application.module.ImageDownloaderFactory;
import com.valtevo.lostoncampus.Application.module.ImageModule;
import com.valtevo.lostoncampus.Application.module.AuthInterceptorFactory;
import com.valtevo.lostoncampus.Application.module.LoggingInterceptorFactory;
import com.valtevo.lostoncampus.Application.module.NetworkModule;
import com.valtevo.lostoncampus.Application.module.OkHttpClientFactory;
import com.valtevo.lostoncampus.Application.module.PicassoFactory;
import com.valtevo.lostoncampus.Application.module.PreferencesProvider;
import com.valtevo.lostoncampus.Application.module.AppPreferencesFactory;
import com.valtevo.lostoncampus.Application.module.RetrofitFactory;
import com.valtevo.lostoncampus.Application.module.TimingInterceptorFactory;
import com.valtevo.lostoncampus.Application.network.AuthInterceptor;
import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Application.preferences.AppPreferences;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.File;

import retrofit2.Retrofit;

/**
 * Hand-wired object graph. Each field wraps a factory in DoubleCheck.provider, and the AppComponent getters
 * read through those fields.
 */
public final class AppComponentImpl implements AppComponent {
  /**
   * Supplies the application Context from ContextModule; most other providers read it, so it must
   * be assigned first in initialize.
   */
  private Provider<Context> provideContextProvider;

  private Provider<SharedPreferences> providePreferencesProvider;

  private Provider<HttpLoggingInterceptor> provideLoggingInterceptorProvider;

  private Provider<File> provideCacheDirProvider;

  private Provider<Cache> provideCacheProvider;

  private Provider<Interceptor> provideTimingInterceptorProvider;

  private Provider<AuthInterceptor> provideAuthInterceptorProvider;

  private Provider<OkHttp3Downloader> createDownloaderProvider;

  private Provider<Picasso> providePicassoProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<LostApi> provideApiServiceProvider;

  private Provider<AssetManager> provideAssetsProvider;

  private Provider<AppPreferences> provideAppPreferencesProvider;

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each factory captures the provider objects it is handed at creation, so a
   * provider must be assigned before any later line passes it on; passing a field that is still
   * null would leave that factory holding null and fail with NullPointerException on its first
   * get.
   */
  private void initialize(final NetworkModule networkModuleParam, final HttpModule httpModuleParam,
      final ContextModule contextModuleParam, final AppStorageModule appStorageModuleParam,
      final ImageModule imageModuleParam, final AssetsModule assetsModuleParam) {
    this.provideContextProvider = DoubleCheck.provider(ContextFactory.create(contextModuleParam));
    // SharedPreferences comes before the auth interceptor and AppPreferences, both of which take
    // it.
    this.providePreferencesProvider = DoubleCheck.provider(PreferencesProvider.create(appStorageModuleParam, provideContextProvider));
    this.provideLoggingInterceptorProvider = DoubleCheck.provider(LoggingInterceptorFactory.create(httpModuleParam));
    // The cache directory feeds the Cache provider on the next line, so the two stay in this
    // order.
    this.provideCacheDirProvider = DoubleCheck.provider(CacheDirFactory.create(httpModuleParam, provideContextProvider));
    this.provideCacheProvider = DoubleCheck.provider(CacheFactory.create(httpModuleParam, provideCacheDirProvider));
    this.provideTimingInterceptorProvider = DoubleCheck.provider(TimingInterceptorFactory.create(httpModuleParam));
    this.provideAuthInterceptorProvider = DoubleCheck.provider(AuthInterceptorFactory.create(httpModuleParam, provideContextProvider, providePreferencesProvider));
    // provideOkHttpClientProvider is assigned inside this call's argument list, so it is set
    // before ImageDownloaderFactory receives it and before RetrofitFactory reads it below;
    // DoubleCheck then makes the downloader and Retrofit share a single OkHttpClient, its cache
    // and its interceptors.
    this.createDownloaderProvider = DoubleCheck.provider(ImageDownloaderFactory.create(imageModuleParam, provideOkHttpClientProvider = DoubleCheck.provider(OkHttpClientFactory.create(httpModuleParam, provideLoggingInterceptorProvider, provideCacheProvider, provideTimingInterceptorProvider, provideAuthInterceptorProvider))));
    // Picasso reaches the network through the downloader built above, so image requests pass
    // through the same interceptors as API calls.
    this.providePicassoProvider = DoubleCheck.provider(PicassoFactory.create(imageModuleParam, provideContextProvider, createDownloaderProvider));
    this.provideGsonProvider = DoubleCheck.provider(GsonFactory.create(networkModuleParam));
    // Gson and the OkHttpClient are both assigned above, so RetrofitFactory receives providers
    // rather than nulls.
    this.provideRetrofitProvider = DoubleCheck.provider(RetrofitFactory.create(networkModuleParam, provideOkHttpClientProvider, provideGsonProvider));
    // The first get on this provider triggers the whole chain: Retrofit, then the OkHttpClient,
    // its interceptors, the cache directory and the Context, and Gson, each built once.
    this.provideApiServiceProvider = DoubleCheck.provider(ApiServiceFactory.create(networkModuleParam, provideRetrofitProvider));
    this.provideAssetsProvider = DoubleCheck.provider(AssetManagerFactory.create(assetsModuleParam, provideContextProvider));
    // Shares provideGsonProvider with the network side, so AppPreferences gets the Gson configured
    // by NetworkModule.
    this.provideAppPreferencesProvider = DoubleCheck.provider(AppPreferencesFactory.create(appStorageModuleParam, provideContextProvider, providePreferencesProvider, provideGsonProvider));
  }

  @Override
  public AppPreferences getAppPreferences() {
    // Each getter calls get on its provider; whether that builds a new object depends on
    // DoubleCheck.provider.
    return provideAppPreferencesProvider.get();
  }

  @Override
  public Picasso getPicasso() {
    return providePicassoProvider.get();
  }

  @Override
  public LostApi getApiService() {
    // LocApplication calls this in onCreate, so the API chain is built at startup rather than on
    // first request.
    return provideApiServiceProvider.get();
  }

  @Override
  public AssetManager getAssetManager() {
    return provideAssetsProvider.get();
  }

  @Override
  public SharedPreferences getPreferences() {
    return providePreferencesProvider.get();
  }

  /**
   * Private so instances come only from Builder.build, which makes sure every module argument is
   * non-null.
   */
  private AppComponentImpl(NetworkModule networkModuleParam, HttpModule httpModuleParam,
      ContextModule contextModuleParam, AppStorageModule appStorageModuleParam,
      ImageModule imageModuleParam, AssetsModule assetsModuleParam) {
    initialize(networkModuleParam, httpModuleParam, contextModuleParam, appStorageModuleParam, imageModuleParam, assetsModuleParam);
  }

  /**
   * Only contextModule has a setter; the other five modules are the default instances created in
   * build.
   */
  public static final class Builder {
    private NetworkModule networkModule;

    private HttpModule httpModule;

    private ContextModule contextModule;

    private AppStorageModule appStorageModule;

    private ImageModule imageModule;

    private AssetsModule assetsModule;

    private Builder() {
    }

    /**
     * contextModule has no default and is handed to Preconditions.checkBuilderRequirement with ContextModule.class. The other
     * modules are filled in when null.
     */
    public AppComponent build() {
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (httpModule == null) {
        this.httpModule = new HttpModule();
      }
      // Throws IllegalStateException when contextModule was never set, because no Context can be
      // defaulted.
      Preconditions.checkBuilderRequirement(contextModule, ContextModule.class);
      if (appStorageModule == null) {
        this.appStorageModule = new AppStorageModule();
      }
      if (imageModule == null) {
        this.imageModule = new ImageModule();
      }
      if (assetsModule == null) {
        this.assetsModule = new AssetsModule();
      }
      // Calling build twice on one Builder yields two separate components with separate cached
      // objects but the same module instances.
      return new AppComponentImpl(networkModule, httpModule, contextModule, appStorageModule, imageModule, assetsModule);
    }

    /**
     * The value goes through Preconditions.checkNotNull before it is stored. Returns this for chaining.
     */
    public Builder contextModule(ContextModule contextModule) {
      // Passing null throws NullPointerException here rather than deferring the failure to build.
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }
  }
}
