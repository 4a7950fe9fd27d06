/*
 * Adds bookmarked pages to the bookmarked table. The uid is written only when
 * UserPrefs.isLoginBased() is true, and a singleton is built the same way as the other stores.
 */
package com.taldaro.db;

import android.content.ContentValues;
import android.content.Context;

import com.taldaro.user.UserPrefs;

public class BookmarkStore extends SpindleDbHelper {

    private static volatile BookmarkStore instance = null;

    public static BookmarkStore getInstance(Context ctx) {
        if ( instance == null ) {
            synchronized (BookmarkStore.class) {
                if ( instance == null ) {
                    instance = new BookmarkStore(ctx);
                }
            }
        }

        return instance;
    }

    private BookmarkStore(Context ctx) {
        super(ctx);
        CTX = ctx;
        TABLE = DatabaseSchema.TABLE_BOOKMARK;
    }

    public boolean insert(String bid, int page) {
        ContentValues values = new ContentValues();
        if ( UserPrefs.isLoginBased() ) {
            values.put(DatabaseSchema.COLUMN_UID, UserPrefs.get(CTX));
        }
        values.put(DatabaseSchema.COLUMN_BID, bid);
        values.put(DatabaseSchema.COLUMN_PAGE, page);

        // Without the uid put above, the column takes its DDL default of NULL. The boolean result
        // comes straight from insertValues.
        return insertValues(values);
    }
}
