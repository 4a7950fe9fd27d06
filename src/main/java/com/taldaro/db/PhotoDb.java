/*
 * Stores the file paths of photos attached to a book page in a local photograph table, and reads
 * device images and thumbnails from the platform media store. One lazily created instance handles
 * the table. Writes add a uid column only when UserPrefs reports login-based mode, and reads
 * choose the matching filter the same way. hasPhoto reads rows back, checks each path on the file
 * system and deletes rows whose file is missing. The media-store helpers are static and need only
 * a Context.
 */
package com.taldaro.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;

import com.taldaro.user.UserPrefs;
import com.taldaro.cache.FileHelper;

import java.util.ArrayList;

public class PhotoDb extends SpindleDbHelper {

    private static volatile PhotoDb instance = null;

    /**
     * CTX and TABLE are fields of the inherited helper; TABLE is set to the same table name
     * queryPhotos reads from.
     */
    private PhotoDb(Context context) {
        super(context);
        this.CTX = context;
        this.TABLE = "photograph";
    }

    private static String[] getPhotoProjection() {
        return new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA
        };
    }


    private static String[] getThumbnailProjection() {
        return new String[]{
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA
        };
    }

    /**
     * Returns an empty or partly filled list, never null, when the query throws a
     * RuntimeException. Only the page and photo_uri columns are fetched, so each Photo is built
     * from those two.
     */
    private ArrayList<Photo> queryPhotos(String whereClause) {
        ArrayList<Photo> photos = new ArrayList<>();
        Cursor cursor = null;

        try {
            String[] projections = new String[]{"page", "photo_uri"};
            cursor = getAdapter().query("photograph", projections, whereClause, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                photos.add(new Photo(cursor));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return photos;
    }

    /**
     * loadInBackground runs the query on the calling thread, so this blocks until the media store
     * answers. Only entries with a size above zero are kept, newest modification first. A null or
     * empty cursor yields an empty list.
     */
    public static ArrayList<ImageInfo> getImages(Context context) {
        final ArrayList<ImageInfo> images = new ArrayList<>();
        final CursorLoader imageCursorLoader = new CursorLoader(
                context,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                getPhotoProjection(),
                MediaStore.Images.Media.SIZE + " > 0",
                null,
                imageSortOrder());

        final Cursor cursor = imageCursorLoader.loadInBackground();
        if (cursor != null && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++, cursor.moveToNext()) {
                images.add(new ImageInfo(cursor));
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return images;
    }


    /**
     * Double-checked locking on the volatile field: the first caller's Context is kept for the
     * process and later Context arguments are ignored.
     */
    public static PhotoDb getInstance(Context context) {
        if (instance == null) {
            synchronized (PhotoDb.class) {
                if (instance == null) {
                    instance = new PhotoDb(context);
                }
            }
        }

        return instance;
    }


    /**
     * Maps each image's media-store id, the value ImageInfo.id holds, to a thumbnail path. Rows
     * with null or empty paths are skipped. When one image has several thumbnail rows, the last
     * one read wins because put replaces.
     */
    public static SparseArray<String> getThumbnails(Context context) {
        final CursorLoader thumbnailCursorLoader = new CursorLoader(
                context,
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                getThumbnailProjection(),
                null,
                null,
                null);

        final Cursor cursor = thumbnailCursorLoader.loadInBackground();

        final SparseArray<String> thumbnails = new SparseArray<>();
        if (cursor != null && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++, cursor.moveToNext()) {
                final int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
                final String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                if (!TextUtils.isEmpty(data)) {
                    thumbnails.put(imageId, data);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return thumbnails;
    }

    private static String imageSortOrder() {
        return MediaStore.Images.Media.DATE_MODIFIED + " DESC";
    }


    /**
     * The uid column is written only in login-based mode, so rows written otherwise leave it
     * unset; the result is whatever insertValues reports.
     */
    public boolean insert(String bid, int page, String path) {
        ContentValues values = new ContentValues();
        if (UserPrefs.isLoginBased()) {
            values.put("uid", UserPrefs.get(CTX));
        }
        values.put("bid", bid);
        values.put("page", page);
        values.put("photo_uri", path);

        return insertValues(values);
    }

    public ArrayList<Photo> selectPhotos(String bid, int page) {
        if (UserPrefs.isLoginBased()) {
            return queryPhotos(WhereClauses.page(UserPrefs.get(CTX), bid, page));
        } else {
            return queryPhotos(WhereClauses.page(bid, page));
        }
    }

    /**
     * Returns true if at least one stored photo for the book page still exists on disk. Every row
     * whose file is missing is deleted on the way, so the loop keeps going after a match and the
     * call also prunes the table.
     */
    public static boolean hasPhoto(Context context, String bid, int page) {
        boolean result = false;
        ArrayList<Photo> photos = PhotoDb.getInstance(context).selectPhotos(bid, page);

        if (photos != null && photos.size() > 0) {
            for (Photo photo : photos) {
                if (FileHelper.exist(photo.uri)) {
                    if (!result) {
                        result = true;
                    }
                } else {
                    PhotoDb.getInstance(context).delete(bid, photo.page, photo.uri);
                }
            }
        }

        return result;
    }
}
