/*
 * Process-wide holder for one Volley request queue and one image loader backed by a BitmapCache.
 * The first getInstance call builds both from the Context it is given. Every later call returns
 * that same instance and ignores its Context.
 */
package com.valtevo.lostoncampus.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.valtevo.lostoncampus.imagecache.BitmapCache;

public class RequestManager {
    private static RequestManager instance;
    private static Context appContext;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private RequestManager(Context context){
        appContext = context;
        // This must run before the ImageLoader is built, because the loader is handed this queue.
        requestQueue = getRequestQueue();

        imageLoader = new ImageLoader(requestQueue, new BitmapCache(BitmapCache.getDefaultCacheSize(appContext)));
    }

    public static synchronized RequestManager getInstance(Context context){
        if(instance == null){
            instance = new RequestManager(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader(){
        return imageLoader;
    }

    public RequestQueue getRequestQueue(){
        if(requestQueue == null){
            // The queue is built on the application context, not on whatever Context was passed
            // in.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }
}
