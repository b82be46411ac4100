package com.valtevo.lostoncampus.Application.module;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.Database.Models.UZoo.CommentMetaPaginationLinks;
import com.valtevo.lostoncampus.json.adapters.CommentLinksDeserializer;
import com.valtevo.lostoncampus.json.adapters.DataEnvelopeAdapterFactory;
import com.valtevo.lostoncampus.json.adapters.PoiDeserializer;

import i.x;

import l.l_2;

public class NetworkModule {

    /**
     * Builds a new Gson with POI and CommentMetaPaginationLinks deserializers plus
     * DataEnvelopeAdapterFactory. Used by the API layer and by AppPreferences.
     */
    public Gson provideGson() {

        GsonBuilder gson = new GsonBuilder();

        gson.registerTypeAdapter(POI.class, new PoiDeserializer());
        gson.registerTypeAdapter(CommentMetaPaginationLinks.class, new CommentLinksDeserializer());
        gson.registerTypeAdapterFactory(new DataEnvelopeAdapterFactory());
        return gson.create();
    }

    /**
     * Combines the shared client and the Gson above. The base address set here applies to the
     * LostApi created from this object.
     */
    public l_2 provideRetrofit(x client, Gson gson) {
        return new l_2.b_2()
                .b(l.o.a.a_2.d(gson))
                .a(c.f.b.a.a.g_2.d())
                .g(client)
                .c("https://api.service.example/v1/")
                .e(); // create a retrofit instance
    }

    /**
     * Called once per ApiServiceFactory.get.
     */
    public LostApi provideApiService(l_2 retrofit) {
        return retrofit.d(LostApi.class); // create retrofit implementation of your API endpoints
    }
}
