/*
 * Records which pages of a book carry a drawing, one row per bid and page, through a lazily
 * created shared instance. insert checks the inherited exist first, so a pair is not stored twice.
 */
package com.taldaro.db;

import android.content.ContentValues;
import android.content.Context;

import com.taldaro.user.UserPrefs;

@SuppressWarnings("unused")
public class DrawingStore extends SpindleDbHelper {
    private static volatile DrawingStore instance;

    private DrawingStore(Context context) {
        super(context);
        this.CTX = context;
        TABLE = "drawing";
    }

    public static DrawingStore getInstance(Context context) {
        if (instance == null) {
            synchronized (DrawingStore.class) {
                if (instance == null) {
                    instance = new DrawingStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns true both when the pair was already present and when the new insert succeeds, and
     * false only when insertValues fails. The uid is added only in login-based mode.
     */
    public boolean insert(String bid, int page) {
        boolean inserted = exist(bid, page);
        if (!inserted) {
            ContentValues values = new ContentValues();
            if (UserPrefs.isLoginBased()) {
                values.put("uid", UserPrefs.get(CTX));
            }
            values.put("bid", bid);
            values.put("page", page);
            inserted = insertValues(values);
        }
        return inserted;
    }
}
