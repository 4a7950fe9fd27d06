/*
 * Answers MediaStore queries in tests from a list of image paths that a test fills in. Each query
 * gets one row per path, with ids counted from 1. Thumbnail URIs get an empty cursor, and every
 * URI reports the JPEG type.
 */
package com.taldaro.mingle;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.taldaro.MediaStoreProvider;

import java.util.ArrayList;
import java.util.List;

/** Test stand-in for the device's MediaStore: lists the image files a test puts in the gallery. */
public class MingleGallery extends MediaStoreProvider {
    /**
     * Static, so it is shared across tests; nothing in this class clears it.
     */
    static final List<String> images = new ArrayList<>();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        if (!uri.getPath().contains("thumbnails")) {
            for (int i = 0; i < images.size(); i++) {
                // The id is the list index plus one, so the first image has id 1.
                cursor.addRow(new Object[]{i + 1, images.get(i)});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
