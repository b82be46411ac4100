/*
 * Builds the HTTP pieces that OkHttpClientFactory combines: an auth interceptor from the Context
 * and SharedPreferences, a disk cache under the app's cache directory, a body-level logging
 * interceptor, a timing interceptor that logs round-trip time through Timber, and the OkHttpClient
 * that takes them all.
 */
package com.valtevo.lostoncampus.Application.module;

import timber.log.Timber;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtevo.lostoncampus.Application.network.AuthInterceptor;

import okhttp3.Response;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.File;
import java.io.IOException;

public class HttpModule {

    public AuthInterceptor provideAuthInterceptor(Context context, SharedPreferences preferences) {
        return new AuthInterceptor(context, preferences);
    }


    public Cache provideCache(File cacheDir) {
        // 10 * 1000 * 1000 is 10,000,000 bytes; OkHttp evicts old entries once the cache exceeds
        // this.
        return new Cache(cacheDir, 10 * 1000 * 1000); // 10MB
    }

    public File provideCacheDir(Context context) {
        return new File(context.getCacheDir(), "okhttp_cache");
    }

    public HttpLoggingInterceptor provideLoggingInterceptor() {
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override public void log(String message) {
                // log output is discarded
            }
        });

        //setting log level to full bodies
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        return loggingInterceptor;
    }

    /**
     * Added as a network interceptor, so it runs for requests that reach the network and is
     * skipped for responses served from the cache.
     */
    public Interceptor provideTimingInterceptor() {
        return new Interceptor() {
            @Override public Response intercept(Interceptor.Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                new okhttp3.CacheControl.Builder().build();
                // Example: sent at 1000 and received at 1250 logs "response time : 250 ms".
                long start = response.sentRequestAtMillis();
                long end = response.receivedResponseAtMillis();
                Timber.tag("Retrofit").i("response time : " + (end - start) +" ms");
                return response.newBuilder().build();
            }
        };
    }

    /**
     * Application interceptors run in the order added, so authInterceptor runs before
     * loggingInterceptor and the logged request is the one it passed on.
     */
    public OkHttpClient provideOkHttpClient(HttpLoggingInterceptor loggingInterceptor, Cache cache, Interceptor timingInterceptor, AuthInterceptor authInterceptor) {
        return new OkHttpClient.Builder()
                .cache(cache)
                .addNetworkInterceptor(timingInterceptor)
                .addInterceptor(authInterceptor)
                .addInterceptor(loggingInterceptor)
                .build();
    }

}
