package com.valtevo.lostoncampus.Application.module;

import timber.log.Timber;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtevo.lostoncampus.Application.network.AuthInterceptor;

import i.c0;
import i.c_2;
import i.u;
import i.x;

import java.io.File;
import java.io.IOException;

public class HttpModule {

    public AuthInterceptor provideStore(Context context, SharedPreferences preferences) {
        return new AuthInterceptor(context, preferences);
    }


    /**
     * 10 * 1000 * 1000 is 10,000,000 bytes: decimal megabytes, not 10,485,760.
     */
    public c_2 provideCache(File cacheDir) {
        return new c_2(cacheDir, 10 * 1000 * 1000); // 10MB
    }

    /**
     * Lives under the app's cache directory, which Android may clear when storage runs low.
     */
    public File provideCacheDir(Context context) {
        return new File(context.getCacheDir(), "okhttp_cache");
    }

    public i.h0.a_2 provideLoggingInterceptor() {
        // Every line the logger produces is dropped here, whatever level is set below.
        final i.h0.a_2 loggingInterceptor = new i.h0.a_2(new i.h0.a_2.b_2() {
            @Override public void a(String message) {
                // log output is discarded
            }
        });

        //setting log level to full bodies
        loggingInterceptor.c(i.h0.a_2.a_3.BODY);

        return loggingInterceptor;
    }

    public u provideTimingInterceptor() {
        return new u() {
            @Override public c0 intercept(u.a_2 chain) throws IOException {
                c0 response = chain.d(chain.h());
                new i.d_2.a_2().a();
                // Logs end minus start. For example, values 1200 and 1450 print "response time :
                // 250 ms".
                long start = response.Z();
                long end = response.S();
                Timber.tag("Retrofit").i("response time : " + (end - start) +" ms");
                return response.B().c();
            }
        };
    }

    public x provideOkHttpClient(i.h0.a_2 loggingInterceptor, c_2 cache, u timingInterceptor, AuthInterceptor store) {
        return new x.b_2()
                .b(timingInterceptor)
                .a(store)
                .a(loggingInterceptor)
                .c();
    }

}
