/*
 * Keeps one last-read page per book in the lastpage table, with rows scoped by the login value
 * whenever UserPrefs.isLoginBased() is true. get reads the page through queryLastPage, and set
 * checks for an existing row and then updates or inserts. Both use the generic helpers inherited
 * from SpindleDbHelper.
 */
package com.taldaro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taldaro.user.UserPrefs;

public class LastPageDb extends SpindleDbHelper {
    private static volatile LastPageDb instance;


    private LastPageDb(Context ctx) {
        super(ctx);
        // TABLE must be assigned here because every inherited helper, such as exist and
        // insertValues, acts on the table it names.
        CTX = ctx;
        /* assign table name */
        TABLE = "lastpage";
    }

    /**
     * The second null check inside the lock stops two threads from both constructing an instance;
     * the Context from the first call is the one kept.
     */
    public static LastPageDb getInstance(Context ctx) {
        if (instance==null) {
            synchronized (LastPageDb.class) {
                if(instance==null) {
                    instance = new LastPageDb(ctx);
                }
            }
        }
        return instance;
    }

    public int get(String bid) {
        if (UserPrefs.isLoginBased()) {
            return queryLastPage(WhereClauses.bid(UserPrefs.get(CTX), bid));
        } else {
            return queryLastPage(WhereClauses.bid(bid));
        }
    }

    public void insert(String bid, int pageNo) {
        ContentValues example = new ContentValues();
        if (UserPrefs.isLoginBased()) {
            example.put("uid", UserPrefs.get(CTX));
        }

        example.put("bid", bid);
        example.put("page", pageNo);
        insertValues(example);
    }

    public void set(String bid, int pageNo) {
        ContentValues example = new ContentValues();
        if(UserPrefs.isLoginBased()) {
            example.put("uid", UserPrefs.get(CTX));
        }
        example.put("bid", bid);
        example.put("page", pageNo);

        // Outside login-based mode uid is left NULL, and SQLite does not count two NULL-uid rows
        // with the same bid as a key clash, so this check is what keeps set from adding a second
        // row for the book.
        if (exist(bid)) {
            updateRow(bid, example);
        } else {
            insertValues(example);
        }
    }

    // private methods
    private int queryLastPage(String where) {
        // Stays 0 when no row matches or the query throws.
        int pageNumber = 0;
        Cursor cursor = null;
        try {
            String[] from = { "page"};
            cursor = getAdapter().query("lastpage", from, where, null, null, null, null);
            if (cursor!=null && cursor.moveToNext()) {
                pageNumber = cursor.getInt(0);
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return pageNumber;
    }
    private void updateRow(String bid, ContentValues example) {
        if (UserPrefs.isLoginBased()) {
            updateValues(WhereClauses.bid(UserPrefs.get(CTX), bid), example);
        } else {
            updateValues(WhereClauses.bid(bid), example);
        }
    }
}
