/*
 * Loads map-link thumbnails in the background, using the shared PageBitmapCache. loadImage first
 * looks up the path's hash in the cache. On a miss, shouldStartLoad uses findTask to see whether
 * the ImageView already carries a BitmapWorkerTask; if not, a new task is attached to the view
 * inside an AsyncDrawable that shows the placeholder.
 */
package com.taldaro.vallooncard.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.vallooncard.bitmap.AsyncDrawable;
import com.taldaro.vallooncard.bitmap.BitmapWorkerTask;
import com.taldaro.viewer.data.PageBitmapCache;

public abstract class BaseMapInfoAdapter extends RecyclerView.Adapter<MapInfoAdapter.MapInfoViewHolder> {

  // estimated size for thumbnail.
  private static final int MAX_SIZE = 720;
  private PageBitmapCache bitmapCache;
  private Context context;

  public BaseMapInfoAdapter(Context context) {
    this.context = context;
    bitmapCache = PageBitmapCache.getInstance(context);
  }

  protected void loadImage(ImageView imageView, int position, String mediaFilePath, Bitmap placeholder) {

    // The path's String hash is both the cache lookup key and the key handed to the worker task.
    int hashKey = mediaFilePath.hashCode();

    Bitmap bitmap = getCachedBitmap(hashKey);
    if (bitmap == null) {
      if (shouldStartLoad(position, imageView)) {

        BitmapWorkerTask task = new BitmapWorkerTask(context, imageView, position, hashKey, mediaFilePath, MAX_SIZE);
        AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), placeholder, task);

        // The drawable is set before execute, so a later bind of this recycled view can find the
        // task through findTask and cancel it.
        imageView.setImageDrawable(asyncDrawable);
        task.execute();
      }
    } else {
      imageView.setImageBitmap(bitmap);
    }
  }

  @Nullable
  protected Bitmap getCachedBitmap(int hashKey) {
    return bitmapCache != null ? bitmapCache.get(hashKey) : null;
  }

  protected boolean shouldStartLoad(int position, ImageView imageView) {
    BitmapWorkerTask task = findTask(imageView);
    if (task != null) {
      final int work = task.getPage();
      // A running task is kept only when its page is nonzero and matches position. For example, a
      // view rebound from position 4 to 7 cancels the task for 4, and a new task then starts.
      if (work == 0 || work != position) {
        task.cancel(true);
      } else {
        return false;
      }
    }
    return true;
  }

  @Nullable
  protected BitmapWorkerTask findTask(ImageView imageView) {
    if (imageView != null) {
      final Drawable drawable = imageView.getDrawable();
      if (drawable instanceof AsyncDrawable) {
        final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
        return asyncDrawable.getBitmapWorkerTask();
      }
    }
    return null;
  }
}
