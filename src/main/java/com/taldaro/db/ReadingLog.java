/*
 * Reads one reading log row (book id, api type, stage, page, duration and read time) from a Cursor
 * and renders it as a single debug line; a null cursor leaves all fields at defaults.
 */
package com.taldaro.db;

import android.database.Cursor;

import java.util.Locale;

public class ReadingLog {

    public String bid;

    public int type;

    public int stage;

    public int page;

    public long duration;

    public String read_time;

    public ReadingLog(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        bid = cursor.getString(cursor.getColumnIndex("bid"));
        type = cursor.getInt(cursor.getColumnIndex("api_type"));
        stage = cursor.getInt(cursor.getColumnIndex("stage"));
        page = cursor.getInt(cursor.getColumnIndex("page"));
        duration = cursor.getLong(cursor.getColumnIndex("duration"));
        read_time = cursor.getString(cursor.getColumnIndex("read_time"));
    }

    /**
     * Locale.US fixes number formatting; duration is a long passed to %s, so it prints as plain
     * decimal text such as duration=1500.
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "bid=%s , type=%d , stage=%d , page=%d , duration=%s , read_time=%s",
                bid, type, stage, page, duration, read_time);
    }
}
