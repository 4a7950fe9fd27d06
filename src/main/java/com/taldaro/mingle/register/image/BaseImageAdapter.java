/*
 * Base for RecyclerView image adapters that share one process-wide bitmap cache and a default
 * placeholder bitmap. BitmapLoadTask decodes a file in the background, stores the result in the
 * cache, and sets it on the view afterwards. pendingKeys records the key each ImageView last
 * requested, so a late task does not overwrite a view that has since been rebound to another
 * image.
 */
package com.taldaro.mingle.register.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.collection.LruCache;

import java.util.Map;
import java.util.WeakHashMap;

import com.taldaro.media.BitmapUtils;
import com.taldaro.travalloon.R;

public abstract class BaseImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private static final String DEFAULT_KEY = "default";
    /**
     * LruCache without a sizeOf override counts entries, so the cache holds up to 50 bitmaps, the
     * default one included.
     */
    private static final int CACHE_SIZE = 50;

    private static LruCache<String, Bitmap> bitmapCache;
    private static Bitmap defaultBitmap;
    /**
     * The weak keys let ImageViews be garbage-collected without this map keeping them alive.
     */
    static final Map<ImageView, String> pendingKeys = new WeakHashMap<>();

    public BaseImageAdapter(Context context) {
        initCache(context);
    }

    /**
     * Runs its body only while the static cache is null. The first adapter's context supplies the
     * default bitmap for the whole process.
     */
    private static void initCache(Context context) {

        if (bitmapCache == null) {
            synchronized (BaseImageAdapter.class) {
                bitmapCache = new LruCache<>(CACHE_SIZE);
                loadDefaultBitmap(context);
            }
        }
    }

    private static void loadDefaultBitmap(Context context) {
        Resources oResource = context.getResources();
        BitmapDrawable defaultImage = (BitmapDrawable)oResource.getDrawable(R.drawable.ask_attached_image_default);
        defaultBitmap = defaultImage.getBitmap();
        // The cached copy may be evicted, but the defaultBitmap field still keeps the placeholder
        // available.
        bitmapCache.put(DEFAULT_KEY, defaultBitmap);
    }

    protected Bitmap getDefaultBitmap() {
        return defaultBitmap;
    }

    protected Bitmap getCachedBitmap(String key) {
        return bitmapCache.get(key);
    }

    public class BitmapLoadTask extends AsyncTask<Void, Void, Void> {

        private static final int MAX_LOAD_SIZE = 720;

        private ImageView imageView;
        private String key;
        private String path;

        /**
         * The key is registered on the constructing thread, so it is already the view's pending
         * key before the background work starts.
         */
        public BitmapLoadTask(ImageView imageView, String key, String path) {
            this.imageView = imageView;
            this.key = key;
            this.path = path;
            pendingKeys.put(imageView, key);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Bitmap bitmap = BitmapUtils.getBitmap(path, true, MAX_LOAD_SIZE);

            // A failed decode caches nothing, and the view keeps whatever it already shows.
            if (bitmap != null) {
                bitmapCache.put(key, bitmap);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The bitmap is read back from the cache, so if it was evicted in the meantime nothing
            // is set. It is applied only when this task's key is still the view's pending key.
            Bitmap bitmap = bitmapCache.get(key);

            if (bitmap != null && !bitmap.isRecycled() && key.equals(pendingKeys.get(imageView))) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
