package com.valtevo.lostoncampus.Application.module;

import android.content.Context;

import c.f.a.a_2;
import c.h.a.t;

import i.x;

public class ImageModule {

    /**
     * The downloader reuses the HTTP client from OkHttpClientFactory, so images pass through its
     * interceptors.
     */
    public a_2 createDownloader(x client) {
        return new a_2(client);
    }

    public t providePicasso(Context context, a_2 downloader) {
        return new t.b_2(context)
                .b(downloader)
                .a();
    }
}
