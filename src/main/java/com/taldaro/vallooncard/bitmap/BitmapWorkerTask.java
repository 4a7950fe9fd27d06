package com.taldaro.vallooncard.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.taldaro.util.MediaUtils;
import com.taldaro.cache.StreamUtils;
import com.taldaro.util.crypto.DrmConfig;
import com.taldaro.viewer.data.PageBitmapCache;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Loads a page image off the main thread and posts it only if the view still shows that page.
 */
public class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {

    private PageBitmapCache bitmapCache;
    private final WeakReference<ImageView> imageViewRef;
    private String path;
    private int page;
    private int cacheKey;
    private int maxSize;

    public BitmapWorkerTask(Context context, ImageView imageView, int page, int sampleSize, String path, int maxSize) {
        bitmapCache = PageBitmapCache.getInstance(context);
        imageViewRef = new WeakReference<ImageView>(imageView);
        this.page = page;
        this.cacheKey = sampleSize;
        this.path = path;
        this.maxSize = maxSize;

        // onPostExecute compares against this tag. A view retagged by a newer task for another
        // page rejects this result.
        imageView.setTag(page);
    }

    @Override
    protected Bitmap doInBackground(Void... integers) {

        // The cache is keyed by cacheKey, which holds the sampleSize argument.
        Bitmap bitmap = bitmapCache.get(cacheKey);
        if (bitmap == null) {
            bitmap = decodeSampledBitmap(path, true, maxSize);
            bitmapCache.put(cacheKey, bitmap);
        }

        return bitmapCache.get(cacheKey);
    }

    public int getPage() {
        return page;
    }

    @Override
    protected void onPostExecute(Bitmap value) {
        // A cancelled task never touches the view, even if decoding finished.
        if (isCancelled()) {
            value = null;
        }

        if (imageViewRef != null && value != null) {
            final ImageView imageView = imageViewRef.get();
            if (imageView != null && imageView.getTag() != null &&
                    imageView.getTag() instanceof Integer && ((Integer) imageView.getTag()).intValue() == page) {
                imageView.setImageBitmap(value);
            }
        }
    }

    private Bitmap decodeSampledBitmap(String path, boolean resize, int requestSize) {
        String changePath = DrmConfig.changeExtension(path);

        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions to choose a sample size. The second pass
            // decodes the pixels.
            options.inJustDecodeBounds = true;

            InputStream fis = new FileInputStream(changePath);
            byte[] rawData = StreamUtils.toByteArray(fis);

            // The image data starts after a fixed header prefix
            int offset = "iportfolio".getBytes().length;
            if (rawData.length <= offset) {
                fis.close();
                return null;
            }

            BitmapFactory.decodeByteArray(rawData, offset, rawData.length - offset, options);

            options.inSampleSize = calculateSampleSize(options, requestSize);

            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeByteArray(rawData, offset, rawData.length - offset, options);

            // resize only controls rotation by the orientation read from the file.
            if (resize) {
                int rotation = MediaUtils.getPhotoOrientation(changePath);
                bitmap = MediaUtils.rotatedBitmap(bitmap, rotation);
            }
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Doubles until both sides fit within requestSize, so the result is always a power of two. For
     * example, 3000x2000 with requestSize 1000: 2 still gives 1500, and 4 gives 750x500, so it
     * returns 4.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int requestSize) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > requestSize || width > requestSize) {
            while ((height / inSampleSize) > requestSize || (width / inSampleSize) > requestSize) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
