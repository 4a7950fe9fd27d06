/*
 * Process-wide LRU cache of bitmaps keyed by integer. It is created lazily on the first
 * getInstance. release empties and drops it, and the next getInstance then builds a new one.
 */
package com.taldaro.viewer.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class PageBitmapCache extends LruCache<Integer, Bitmap> {

    /**
     * LruCache counts entries unless sizeOf is overridden, so this caps the cache at 100 bitmaps,
     * not at a byte total.
     */
    private final static int CACHE_SIZE = 100;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built cache to other
     * threads.
     */
    private static volatile PageBitmapCache instance;

    private PageBitmapCache(int size) {
        super(size);
    }

    public static PageBitmapCache getInstance(Context context) {
        PageBitmapCache result = instance;
        if (result == null) {
            synchronized (PageBitmapCache.class) {
                result = instance;
                if (result == null) {
                    result = new PageBitmapCache(CACHE_SIZE);
                    instance = result;
                }
            }
        }

        return result;
    }

    public static void release() {
        synchronized (PageBitmapCache.class) {
            if (instance != null) {
                instance.evictAll();
                instance = null;
            }
        }
        System.gc();
    }
}
