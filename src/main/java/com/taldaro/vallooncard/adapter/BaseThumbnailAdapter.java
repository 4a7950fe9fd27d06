/*
 * Gives the thumbnail list adapters background image loading backed by the shared PageBitmapCache.
 * A cached bitmap is set directly. Otherwise the ImageView gets an AsyncDrawable that shows the
 * placeholder and carries the BitmapWorkerTask, which lets a later rebind of the same view find
 * the task it started and keep or cancel it.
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

public abstract class BaseThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {

  private static final int MAX_SIZE = 720;        // it's just estimated max side size.
  private PageBitmapCache bitmapCache;
  private Context context;

  public BaseThumbnailAdapter(Context context) {
    this.context = context;
    bitmapCache = PageBitmapCache.getInstance(context);
  }

  protected void loadImage(ImageView imageView, int position, String key, Bitmap placeholder) {

    // key is an image path. Its hash is the cache key here and is also passed to the worker task.
    int hashKey = key.hashCode();

    Bitmap bitmap = getCachedBitmap(hashKey);
    if (bitmap == null) {
      if (shouldStartLoad(position, imageView)) {

        BitmapWorkerTask task = new BitmapWorkerTask(context, imageView, position, hashKey, key, MAX_SIZE);
        AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), placeholder, task);

        imageView.setImageDrawable(asyncDrawable);
        // execute runs only after the drawable is attached, so findTask can already see this task.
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
      // Rebinding to the same nonzero position keeps the running task and returns false. Any other
      // case, page 0 included, cancels the task so the new load can start.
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
