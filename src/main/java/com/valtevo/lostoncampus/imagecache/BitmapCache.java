/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, keyed by the string ImageLoader
 * passes. Once the summed byte sizes exceed the limit given to the constructor, the least recently
 * used entries are evicted.
 */
package com.valtevo.lostoncampus.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    public static int getDefaultCacheSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Assumes 4 bytes per pixel, so a 1080x1920 screen gives 1080*1920*4*3 = 24883200 bytes.
        return metrics.widthPixels * metrics.heightPixels * 4 * 3; // cache 3 screen's of pixels ready to display
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
