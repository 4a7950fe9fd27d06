/*
 * Supplies book cover bitmaps through one LruCache that every instance shares. Entries are keyed
 * by book ID or by a caller's key, and the bundled default cover has its own fixed key. The first
 * constructor call creates the cache and seeds that default, so getCover, getDefaultCover and
 * loadImage need an instance built first. A cover comes from a local file in getCover or from a
 * background download in loadImage. startUnpack unpacks a title on its own thread and reports its
 * status as it goes.
 */
package com.taldaro.container.cover;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.taldaro.AppConstants;
import com.taldaro.db.Book;
import com.taldaro.db.DownloadStore;
import com.taldaro.downloader.DownloadBroadcasts;
import com.taldaro.downloader.DownloadStatus;
import com.taldaro.downloader.TitleUnpacker;
import com.taldaro.cache.ApiUrls;
import com.taldaro.cache.UrlUtils;
import com.taldaro.image.ImageDownloadTask;
import com.taldaro.ui.BitmapRecycler;

import java.io.File;

public abstract class BookCoverAdapter extends BaseAdapter {
  // cache for cover images
  private static LruCache<String, Bitmap> coverCache = null;
  private Context context;
  // default number of items in cache
  private static final int CACHE_SIZE = 50;
  private static final String DEFAULT_COVER_KEY = "default";

  public BookCoverAdapter(Context context) {
    super();
    this.context = context;
    initCache(context);
  }

  /**
   * Creates the cache only while it is null. The default LruCache sizing counts each bitmap as one
   * entry, so the cache holds CACHE_SIZE covers.
   */
  private static void initCache(Context context) {
    if (coverCache == null) {
      synchronized (BookCoverAdapter.class) {
        coverCache = new LruCache<String, Bitmap>(CACHE_SIZE);
        loadDefaultCover(context);

      }
    }
  }

  /**
   * The drawable must be a BitmapDrawable for the cast. The default cover takes a cache slot and
   * can be evicted like any other cover.
   */
  private static void loadDefaultCover(Context context) {
    Bitmap defaultCover =
        ((BitmapDrawable)
                context.getResources().getDrawable(R.drawable.container_thumbnail_book_cover))
            .getBitmap();
    coverCache.put(DEFAULT_COVER_KEY, defaultCover);
  }

  protected static String getCoverPath(Book book) {
    // A null or empty BOOK_COVER falls back to a thumbnail URL built from the book ID and the host
    // of the book's XML URL.
    if (TextUtils.isEmpty(book.BOOK_COVER)) {
      return buildThumbnailUrl(book.BID, book.XML_URL);
    } else {
      return book.BOOK_COVER;
    }
  }

  /**
   * Unpacks in place. The source directory is the storage base dir plus the book ID and a slash,
   * and the file name comes from the XML URL.
   */
  private void unpackBook(Book book) {
    String source_dir = AppConstants.getBaseDir(book.STORAGE) + book.BID + "/";
    String source_file = source_dir + UrlUtils.getFilename(book.XML_URL);
    TitleUnpacker unpacker =
        new TitleUnpacker(
            context, /* book ID */
            book.BID, /* source file */
            source_file, /* target dir */
            source_dir, book.TYPE);

    unpacker.unpack();
  }

  /**
   * Returns at once while the work runs on a new thread. Each status is broadcast and then stored.
   * DONE follows the unpack call, so if unpacking throws, the status stays at UNPACKING.
   */
  protected void startUnpack(Book book) {
    new Thread(
            () -> {
              // update database and broadcast
              DownloadBroadcasts.updateStatus(context, book.BID, DownloadStatus.UNPACKING);
              DownloadStore.getInstance(context)
                  .updateStatus(book.BID, DownloadStatus.UNPACKING);

              // do unpack task
              unpackBook(book);

              DownloadBroadcasts.updateStatus(context, book.BID, DownloadStatus.DONE);
              DownloadStore.getInstance(context).updateStatus(book.BID, DownloadStatus.DONE);

            })
        .start();
  }

  /**
   * Reloads the bundled cover when it has been evicted from the cache.
   */
  protected Bitmap getDefaultCover() {
    Bitmap cover = coverCache.get(DEFAULT_COVER_KEY);
    if (cover == null) {
      loadDefaultCover(context);
      cover = coverCache.get(DEFAULT_COVER_KEY);
    }
    return cover;
  }

  /**
   * Returns null when the path is null, the file is missing or decoding fails. A null is not
   * cached, so a later call tries the file again.
   */
  protected Bitmap getCover(Book book) {
    Bitmap bitmap = coverCache.get(book.BID);
    if (bitmap == null) {
      String path;
      if (TextUtils.isEmpty(book.BOOK_COVER)) {
        // get path from file system
        path = AppConstants.getBookCover(book.STORAGE, book.BID, book.XML_URL);
      } else {
        // get path from database
        path = book.BOOK_COVER;
      }

      if (path != null && new File(path).exists()) {
        // get cover from file and cache it
        bitmap = BitmapFactory.decodeFile(path); // need null-check when out-of-memory
        if (bitmap != null) {
          coverCache.put(book.BID, bitmap);
        }
      }
    }
    return bitmap;
  }

  /**
   * For book ID B1 the result is the scheme and host of url, then /B1/thumbnail/, then the name
   * that replaceExtension makes from t_0001.ipf with a .png extension.
   */
  protected static String buildThumbnailUrl(String bid, String url) {
    return UrlUtils.getHostnameWithScheme(url)
        + "/"
        + bid
        + "/"
        + "thumbnail"
        + "/"
        + ApiUrls.replaceExtension("t_0001.ipf", ".png");
  }

  protected void loadImage(ImageView imageView, String key, String url) {
    loadImage(imageView, false, key, UrlUtils.encode(url));
  }

  protected void loadImage(
      final ImageView imageView, final boolean addShadow, final String key, final String url) {
    new ImageDownloadTask(
            (success, image) -> {
              if (success) {
                // update image view to cover and cache it
                imageView.setImageBitmap(addShadow ? BitmapRecycler.addReflection(image) : image);
                // The cache keeps the plain image, and only the bitmap shown in the view gets the
                // reflection.
                coverCache.put(key, image);
              }
            })
        .execute(url);
  }

  @Override
  public int getCount() {
    return 0;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return null;
  }
}
