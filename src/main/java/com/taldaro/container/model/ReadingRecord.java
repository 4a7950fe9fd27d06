/*
 * Holds one reading-history row copied from a Cursor, with a readable string form.
 */
package com.taldaro.container.model;

import android.database.Cursor;

import java.util.Locale;

public class ReadingRecord {
    public String bid;
    public int type;
    public int stage;
    public int page;
    public long duration;
    public String read_time;

    /**
     * Reads the cursor's current row, taking type from the api_type column. A null cursor leaves
     * every field at its default.
     */
    public ReadingRecord(Cursor cursor) {
        if (cursor != null) {
            this.bid = cursor.getString(cursor.getColumnIndex("bid"));
            this.type = cursor.getInt(cursor.getColumnIndex("api_type"));
            this.stage = cursor.getInt(cursor.getColumnIndex("stage"));
            this.page = cursor.getInt(cursor.getColumnIndex("page"));
            this.duration = cursor.getLong(cursor.getColumnIndex("duration"));
            this.read_time = cursor.getString(cursor.getColumnIndex("read_time"));
        }
    }


    @Override
    public String toString() {
        // Locale.US keeps the numbers in ASCII digits whatever the device locale is.
        return String.format(Locale.US, "bid=%s , type=%d , stage=%d , page=%d , duration=%s , read_time=%s",
                bid, type, stage, page, duration, read_time);
    }
}
