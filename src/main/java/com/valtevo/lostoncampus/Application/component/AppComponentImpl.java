package com.valtevo.lostoncampus.Application.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import c.h.a.t;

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
import com.valtevo.lostoncampus.Application.module.LocalStoreFactory;
import com.valtevo.lostoncampus.Application.module.LoggingInterceptorFactory;
import com.valtevo.lostoncampus.Application.module.NetworkModule;
import com.valtevo.lostoncampus.Application.module.OkHttpClientFactory;
import com.valtevo.lostoncampus.Application.module.PicassoFactory;
import com.valtevo.lostoncampus.Application.module.PreferencesProvider;
import com.valtevo.lostoncampus.Application.module.RepositoryFactory;
import com.valtevo.lostoncampus.Application.module.RetrofitFactory;
import com.valtevo.lostoncampus.Application.module.TimingInterceptorFactory;
import com.valtevo.lostoncampus.Application.network.AuthInterceptor;
import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Application.preferences.AppPreferences;

import d.a.b_2;

import i.c_2;
import i.u;
import i.x;

import java.io.File;

import l.l_2;

/**
 * Hand-wired object graph. Each field wraps a factory in d.a.a_2.a, and the AppComponent getters
 * read through those fields.
 */
public final class AppComponentImpl implements AppComponent {
  private f.a.a_2<Context> provideContextProvider;

  private f.a.a_2<SharedPreferences> providePreferencesProvider;

  private f.a.a_2<i.h0.a_2> provideLoggingInterceptorProvider;

  private f.a.a_2<File> provideCacheDirProvider;

  private f.a.a_2<c_2> provideCacheProvider;

  private f.a.a_2<u> provideTimingInterceptorProvider;

  private f.a.a_2<AuthInterceptor> provideStoreProvider;

  private f.a.a_2<c.f.a.a_2> createDownloaderProvider;

  private f.a.a_2<t> providePicassoProvider;

  private f.a.a_2<x> provideOkHttpClientProvider;

  private f.a.a_2<Gson> provideGsonProvider;

  private f.a.a_2<l_2> provideRetrofitProvider;

  private f.a.a_2<LostApi> provideApiServiceProvider;

  private f.a.a_2<AssetManager> provideAssetsProvider;

  private f.a.a_2<AppPreferences> provideRepositoryProvider;

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters. Every provider field is assigned before a later line passes it to another
   * factory; otherwise a null would be captured.
   */
  private void initialize(final NetworkModule networkModuleParam, final HttpModule httpModuleParam,
      final ContextModule contextModuleParam, final AppStorageModule appStorageModuleParam,
      final ImageModule imageModuleParam, final AssetsModule assetsModuleParam) {
    // ContextModule supplies the Context that most later factories depend on.
    this.provideContextProvider = d.a.a_2.a(ContextFactory.create(contextModuleParam));
    this.providePreferencesProvider = d.a.a_2.a(PreferencesProvider.create(appStorageModuleParam, provideContextProvider));
    this.provideLoggingInterceptorProvider = d.a.a_2.a(LoggingInterceptorFactory.create(httpModuleParam));
    this.provideCacheDirProvider = d.a.a_2.a(CacheDirFactory.create(httpModuleParam, provideContextProvider));
    this.provideCacheProvider = d.a.a_2.a(CacheFactory.create(httpModuleParam, provideCacheDirProvider));
    this.provideTimingInterceptorProvider = d.a.a_2.a(TimingInterceptorFactory.create(httpModuleParam));
    // Uses the same preferences provider that backs getPreferences.
    this.provideStoreProvider = d.a.a_2.a(LocalStoreFactory.create(httpModuleParam, provideContextProvider, providePreferencesProvider));
    // provideOkHttpClientProvider is assigned inside this argument. This line must stay before the
    // Retrofit line, which reads the same field.
    this.createDownloaderProvider = d.a.a_2.a(ImageDownloaderFactory.create(imageModuleParam, provideOkHttpClientProvider = d.a.a_2.a(OkHttpClientFactory.create(httpModuleParam, provideLoggingInterceptorProvider, provideCacheProvider, provideTimingInterceptorProvider, provideStoreProvider))));
    this.providePicassoProvider = d.a.a_2.a(PicassoFactory.create(imageModuleParam, provideContextProvider, createDownloaderProvider));
    this.provideGsonProvider = d.a.a_2.a(GsonFactory.create(networkModuleParam));
    // Needs provideOkHttpClientProvider and provideGsonProvider, both already set above.
    this.provideRetrofitProvider = d.a.a_2.a(RetrofitFactory.create(networkModuleParam, provideOkHttpClientProvider, provideGsonProvider));
    this.provideApiServiceProvider = d.a.a_2.a(ApiServiceFactory.create(networkModuleParam, provideRetrofitProvider));
    this.provideAssetsProvider = d.a.a_2.a(AssetManagerFactory.create(assetsModuleParam, provideContextProvider));
    // Shares provideGsonProvider with the network side, so the repository gets the Gson configured
    // by NetworkModule.
    this.provideRepositoryProvider = d.a.a_2.a(RepositoryFactory.create(appStorageModuleParam, provideContextProvider, providePreferencesProvider, provideGsonProvider));
  }

  @Override
  public AppPreferences getRepository() {
    // Each getter calls get on its provider; whether that builds a new object depends on
    // d.a.a_2.a.
    return provideRepositoryProvider.get();
  }

  @Override
  public t getPicasso() {
    return providePicassoProvider.get();
  }

  @Override
  public LostApi getApiService() {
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
   * Private; instances come only from Builder.build.
   */
  private AppComponentImpl(NetworkModule networkModuleParam, HttpModule httpModuleParam,
      ContextModule contextModuleParam, AppStorageModule appStorageModuleParam,
      ImageModule imageModuleParam, AssetsModule assetsModuleParam) {
    initialize(networkModuleParam, httpModuleParam, contextModuleParam, appStorageModuleParam, imageModuleParam, assetsModuleParam);
  }

  /**
   * Only contextModule can be set. The other five modules are always created with their
   * no-argument constructors.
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
     * contextModule has no default and is handed to b_2.a with ContextModule.class. The other
     * modules are filled in when null.
     */
    public AppComponent build() {
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (httpModule == null) {
        this.httpModule = new HttpModule();
      }
      b_2.a(contextModule, ContextModule.class);
      if (appStorageModule == null) {
        this.appStorageModule = new AppStorageModule();
      }
      if (imageModule == null) {
        this.imageModule = new ImageModule();
      }
      if (assetsModule == null) {
        this.assetsModule = new AssetsModule();
      }
      return new AppComponentImpl(networkModule, httpModule, contextModule, appStorageModule, imageModule, assetsModule);
    }

    /**
     * The value goes through b_2.b before it is stored. Returns this for chaining.
     */
    public Builder contextModule(ContextModule contextModule) {
      this.contextModule = b_2.b(contextModule);
      return this;
    }
  }
}
