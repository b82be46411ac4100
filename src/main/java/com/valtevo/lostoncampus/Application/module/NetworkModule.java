/*
 * Configures JSON and HTTP access to the API: provideGson builds a Gson with custom handling for
 * POI, comment pagination links and enveloped data, provideRetrofit joins that Gson with an
 * OkHttpClient and the base URL, and provideApiService creates the LostApi implementation from the
 * Retrofit.
 */
package com.valtevo.lostoncampus.Application.module;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.Database.Models.UZoo.CommentMetaPaginationLinks;
import com.valtevo.lostoncampus.json.adapters.CommentLinksDeserializer;
import com.valtevo.lostoncampus.json.adapters.DataEnvelopeAdapterFactory;
import com.valtevo.lostoncampus.json.adapters.PoiDeserializer;
import com.valtevo.lostoncampus.network.ApiAddress;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkModule {

    public Gson provideGson() {

        GsonBuilder gson = new GsonBuilder();

        gson.registerTypeAdapter(POI.class, new PoiDeserializer());
        gson.registerTypeAdapter(CommentMetaPaginationLinks.class, new CommentLinksDeserializer());
        // A factory, unlike the two adapters above, can serve many types; which ones is decided
        // inside DataEnvelopeAdapterFactory.
        gson.registerTypeAdapterFactory(new DataEnvelopeAdapterFactory());
        return gson.create();
    }

    public Retrofit provideRetrofit(OkHttpClient client, Gson gson) {
        // The RxJava2 call adapter lets LostApi methods return RxJava 2 types instead of Call.
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .baseUrl(ApiAddress.base())
                .build(); // create a retrofit instance
    }

    public LostApi provideApiService(Retrofit retrofit) {
        // retrofit.create requires LostApi to be an interface and returns a proxy that turns each
        // declared method into an HTTP call.
        return retrofit.create(LostApi.class); // create retrofit implementation of your API endpoints
    }
}
