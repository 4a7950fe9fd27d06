/*
 * Shared LRU cache of up to ten bitmaps keyed by integer, counted by entries since sizeOf is not
 * overridden. release evicts everything and clears the instance, so the next getInstance creates a
 * fresh cache.
 */
package com.taldaro.viewer.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class ThumbnailCache extends LruCache<Integer, Bitmap> {

    private final static int CACHE_SIZE = 10;

    private static ThumbnailCache instance;

    private ThumbnailCache(int size) {
        super(size);
    }

    public static ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            synchronized (ThumbnailCache.class) {
                if (instance == null) {
                    instance = new ThumbnailCache(CACHE_SIZE);
                }
            }
        }

        return instance;
    }

    public void release() {
        if (instance != null) {
            instance.evictAll();
            instance = null;
        }
        System.gc();
    }
}
