/*
 * Holds a page number and photo URI read from a Cursor row; a null cursor leaves page 0 and uri
 * null.
 */
package com.taldaro.db;

import android.database.Cursor;

public class Photo {

    public int page;

    public String uri;

    public Photo() {

    }

    public Photo(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        page = cursor.getInt(cursor.getColumnIndex("page"));
        uri = cursor.getString(cursor.getColumnIndex("photo_uri"));
    }
}
