/*
 * Holds one search hit as page, kind and text; the TYPE constants tag which source a hit came
 * from.
 */
package com.taldaro.db;

import android.database.Cursor;

public class SearchResult {

    public static final int TYPE_BOOK = 100;

    public static final int TYPE_NOTE = 101;

    public static final int TYPE_ALL = 102;

    public static final int TYPE_DICTIONARY = 103;

    public int page;

    public int type;

    public String text;

    public SearchResult() {}

    /**
     * Cursor rows always become note hits: text is taken from note_text and type is forced to
     * TYPE_NOTE.
     */
    public SearchResult(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        page = cursor.getInt(cursor.getColumnIndex("page"));
        text = cursor.getString(cursor.getColumnIndex("note_text"));
        type = TYPE_NOTE;
    }
}
