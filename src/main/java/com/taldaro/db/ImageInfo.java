/*
 * Holds one device image's media-store id and file path, taken either from given values or from
 * the current row of an image cursor.
 */
package com.taldaro.db;

import android.database.Cursor;
import android.provider.MediaStore;

public class ImageInfo {
    public int id;
    public String path;

    public ImageInfo(int id, String path){
        this.id = id;
        this.path = path;
    }

    public ImageInfo(Cursor cursor){
        this.id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        this.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
    }
}
