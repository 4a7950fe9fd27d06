/*
 * Maps grid positions to book pages under a filter and loads each page's thumbnail off the main
 * thread. set(type) rebuilds a sorted pageList from the bookmark, photo or note stores; getCount
 * and getPageNumber then read that list, or use position as the page for TYPE_ALL. loadThumbnail
 * shows a cached bitmap at once, or installs a placeholder drawable that weakly holds a
 * ThumbnailLoadTask, so a recycled ImageView can find and cancel its old task. The task fills the
 * shared PageBitmapCache and sets the bitmap only if the view's Integer tag still equals its key.
 */
package com.taldaro.viewer.thumbnail;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.taldaro.db.BookmarkStore;
import com.taldaro.db.DrawingStore;
import com.taldaro.db.NoteDb;
import com.taldaro.db.PhotoDb;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.ContentImages;
import com.taldaro.viewer.data.PageBitmapCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractThumbnailAdapter extends BaseAdapter {

    public static final int TYPE_ALL = 0;
    public static final int TYPE_BOOKMARK = 1;
    public static final int TYPE_PHOTO = 2;
    public static final int TYPE_NOTE = 3;

    /**
     * Only a value set through set() changes this; any value other than the three filtered types
     * behaves like TYPE_ALL.
     */
    private int filterType = TYPE_ALL;
    private PageBitmapCache cache;
    private AssetManager assets;
    private Context context;
    /**
     * Page numbers for the current filtered type. It is null until set() first selects a filtered
     * type, and it is left unchanged, but unused, when set(TYPE_ALL) is called.
     */
    private ArrayList<Integer> pageList;
    private Resources resources;
    /**
     * Read once from a boolean resource; when true, the note filter also includes pages that have
     * drawings.
     */
    private boolean includeDrawings;

    public AbstractThumbnailAdapter(final Context context) {
        cache = PageBitmapCache.getInstance(context);
        assets = context.getAssets();
        resources = context.getResources();
        this.context = context;
        this.includeDrawings = context.getResources()
                .getBoolean(R.bool.thumbnail_note_include_drawings);
    }

    @Override
    public int getCount() {
        // For example, bookmarks on pages 4 and 9 give a count of 2 instead of BookConfig.PAGES.
        int count = BookConfig.PAGES;

        switch (filterType) {
            case TYPE_BOOKMARK:
            case TYPE_PHOTO:
            case TYPE_NOTE:
                count = pageList.size();
                break;
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        return getPageNumber(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the grid position, not the page, so the same id refers to different pages once
        // the filter changes.
        return position;
    }

    public int getPageNumber(int position) {
        int page = position;

        switch (filterType) {
            case TYPE_BOOKMARK:
            case TYPE_PHOTO:
            case TYPE_NOTE:
                // For example, with pageList [4, 9], position 1 returns page 9.
                page = pageList.get(position);
                break;
        }

        return page;
    }


    /**
     *
     * @param type pages to display
     */
    public void set(int type) {
        filterType = type;

        switch (filterType) {
            case TYPE_BOOKMARK:
                pageList = BookmarkStore.getInstance(context).pages(BookConfig.BOOK_CODE);

                break;

            case TYPE_PHOTO:
                PhotoDb dbPhoto = PhotoDb.getInstance(context);
                ArrayList<Integer> photosPages = dbPhoto.pages(BookConfig.BOOK_CODE);
                // Each page the photo store lists is kept only if PhotoDb.hasPhoto confirms a
                // photo for it.
                pageList = filterPagesWithPhoto(context, BookConfig.BOOK_CODE, photosPages);
                break;

            case TYPE_NOTE:
                NoteDb dbNote = NoteDb.getInstance(context);

                int[] noteTypes = new int[]{1, 2};
                pageList = dbNote.notes(BookConfig.BOOK_CODE, noteTypes);

                if (includeDrawings) {
                    DrawingStore dbDrawing = DrawingStore.getInstance(context);
                    ArrayList<Integer> drawingPages = dbDrawing.pages(BookConfig.BOOK_CODE);
                    // A page with both a note and a drawing is now listed twice, which the set
                    // below collapses.
                    pageList.addAll(drawingPages);
                }

                // Remove duplicates
                Set<Integer> set = new HashSet(pageList);
                pageList = new ArrayList<>(set);

                break;

        }
        // A HashSet has no defined order, so sorting restores ascending page order. Bookmark and
        // photo lists are sorted here too but are not deduplicated. A null or empty list is left
        // as it is.
        if (pageList != null && pageList.size() > 0) {
            Collections.sort(pageList);
        }
    }

    /**
     * get the cached thumbnail bitmap from memory
     *
     * @param position the position of the image to be retrieved
     * @return the resulting bitmap, or null if not cached
     */
    protected Bitmap getCachedBitmap(final int position) {
        // Returns null both on a cache miss and when no cache instance exists.
        return cache != null ? cache.get(position) : null;
    }

    /**
     * load the thumbnail image corresponding to position into the provided
     * ImageView
     * <p>
     * the thumbnail image is obtained, in the following order:
     * <ol>
     * <li>Check the in-memory bitmap cache and display the result if
     * present.</li>
     * <li>Otherwise start a new async task that loads the thumbnail, puts it
     * into the cache and displays it, and show the placeholder bitmap while
     * the task runs.</li>
     * </ol>
     *
     * @param position    the position of the image to be loaded
     * @param imageView   the ImageView to load the image into
     * @param placeholder the placeholder image, to display when not already
     *                    cached
     */
    protected void loadThumbnail(
            final int position, final ImageView imageView,
            final Bitmap placeholder) {
        Bitmap bitmap = getCachedBitmap(position);
        if (bitmap == null) {
            // If a task for this same key is already bound to the view, nothing is started and the
            // current placeholder stays.
            if (shouldLoadInto(position, imageView)) {
                ThumbnailLoadTask task = new ThumbnailLoadTask(imageView,
                        position);
                AsyncThumbnailDrawable drawable = new AsyncThumbnailDrawable(
                        resources, placeholder, task);
                imageView.setImageDrawable(drawable);
                task.execute();
            }
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    protected static boolean shouldLoadInto(final int position,
                                            final ImageView imageView) {
        boolean shouldLoad = true;
        ThumbnailLoadTask task = getLoadTask(imageView);

        if (task != null) {
            int taskPosition = task.getPosition();
            // A task for key 0 is always cancelled and restarted, even when key 0 is requested
            // again; a task for any other key is kept only when its key matches.
            if (taskPosition == 0 || taskPosition != position) {
                task.cancel(true);
            } else {
                shouldLoad = false;
            }
        }
        return shouldLoad;
    }

    protected static ThumbnailLoadTask getLoadTask(final ImageView imageView) {
        // Returns null when the view is null, when its drawable is not an AsyncThumbnailDrawable,
        // or when the task has already been collected.
        ThumbnailLoadTask task = null;
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncThumbnailDrawable) {
                AsyncThumbnailDrawable asyncDrawable =
                        (AsyncThumbnailDrawable) drawable;
                task = asyncDrawable.getAsyncImageTask();
            }
        }
        return task;
    }

    /**
     * a BitmapDrawable subclass, that is bound to a thumbnail load task via a
     * weak reference
     */
    protected static class AsyncThumbnailDrawable extends BitmapDrawable {
        /**
         * A weak reference, so the drawable does not keep a finished task alive; getAsyncImageTask
         * may therefore return null.
         */
        private final WeakReference<ThumbnailLoadTask> taskRef;

        public AsyncThumbnailDrawable(final Resources resources,
                                      final Bitmap bitmap,
                                      final ThumbnailLoadTask imageTask) {
            super(resources, bitmap);
            taskRef = new WeakReference<>(imageTask);
        }

        public ThumbnailLoadTask getAsyncImageTask() {
            return taskRef.get();
        }
    }

    /**
     * async task for loading thumbnails
     */
    protected class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Weak, so a task still running does not keep a discarded view in memory.
         */
        private final WeakReference<ImageView> imageViewRef;
        private int position;

        public ThumbnailLoadTask(final ImageView imageView, int position) {
            imageViewRef = new WeakReference<>(imageView);
            this.position = position;
        }

        protected int getPosition() {
            return position;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // The cache is checked again because another task may have stored this key since
            // loadThumbnail missed it.
            Bitmap bitmap = cache.get(position);
            if (bitmap == null) {
                bitmap = ContentImages.getThumbnailBitmap(position);
                // A null result is not cached, so the next request for this key tries to load it
                // again.
                if (bitmap != null) {
                    cache.put(position, bitmap);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            // A cancelled task's result is discarded here, so it never replaces what the view now
            // shows.
            if (imageViewRef != null && bitmap != null) {
                ImageView imageView = imageViewRef.get();

                if (imageView != null) {
                    Object tag = imageView.getTag();

                    // The tag is the key the view was last bound to; without an Integer tag the
                    // result is dropped.
                    if (tag == null || tag instanceof Integer == false) {
                        return;
                    }

                    // A recycled view tagged with a newer key ignores the older task's bitmap.
                    if (((Integer) tag).intValue() == position) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    private static ArrayList<Integer> filterPagesWithPhoto(Context context,
                                                           String bookCode,
                                                           ArrayList<Integer> pages) {
        ArrayList<Integer> filtered = new ArrayList<>();

        // Returns a new empty list rather than null when there are no candidate pages.
        if (pages == null || pages.size() <= 0) {
            return filtered;
        }

        for (Integer page : pages) {
            if (PhotoDb.hasPhoto(context, bookCode, page)) {
                filtered.add(page);
            }
        }

        return filtered;
    }
}
