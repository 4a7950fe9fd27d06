/*
 * A BitmapDrawable that holds a bitmap and a link back to the BitmapWorkerTask it was created
 * with, which getBitmapWorkerTask returns.
 */
package com.taldaro.vallooncard.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public class AsyncDrawable extends BitmapDrawable {

    /**
     * Held weakly so the drawable does not keep the task reachable; the getter returns null once
     * the task has been collected.
     */
    private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskRef;

    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
        super(res, bitmap);
        bitmapWorkerTaskRef = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
    }

    public BitmapWorkerTask getBitmapWorkerTask() {
        return bitmapWorkerTaskRef.get();
    }
}
