/*
 * Builds Picasso on top of an OkHttp3Downloader wrapping the given OkHttpClient, so image fetches
 * go through that client's cache and interceptors.
 */
package com.valtevo.lostoncampus.Application.module;

import android.content.Context;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

public class ImageModule {

    public OkHttp3Downloader createDownloader(OkHttpClient client) {
        return new OkHttp3Downloader(client);
    }

    public Picasso providePicasso(Context context, OkHttp3Downloader downloader) {
        return new Picasso.Builder(context)
                .downloader(downloader)
                .build();
    }
}
