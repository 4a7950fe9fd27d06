/*
 * Maps one note row between a Cursor and ContentValues: page position and size, type, colour,
 * text, a record path and a sync flag, using the same column names in both directions.
 * getPagedAnswerId folds page and answer id into one int key.
 */
package com.taldaro.db;

import android.content.ContentValues;
import android.database.Cursor;

public class Note {

    public long NOTE_ID;

    public int ANSWER_ID;

    public String BID;

    public int PAGE;

    public int X;

    public int Y;

    public int HEIGHT;

    public int WIDTH;

    public int TYPE;

    public int COLOR;

    public String TEXT;

    public String PATH;

    public boolean SYNCED;

    public Note() {}

    /**
     * Computes PAGE * 10000 + ANSWER_ID; page 3 with answer 12 gives 30012. Pairs stay distinct
     * only while ANSWER_ID lies in 0 to 9999.
     */
    public int getPagedAnswerId() {
        return PAGE * 10000 + ANSWER_ID;
    }

    public ContentValues toContentValue() {
        ContentValues values = new ContentValues();
        values.put("bid", BID);
        values.put("page", PAGE);
        values.put("answer_note_id", ANSWER_ID);
        values.put("note_id", NOTE_ID);
        values.put("pos_x", X);
        values.put("pos_y", Y);
        values.put("size_w", WIDTH);
        values.put("size_h", HEIGHT);
        values.put("note_type", TYPE);
        values.put("note_text", TEXT);
        values.put("note_color", COLOR);
        values.put("record_path", PATH);
        values.put("record_synced", SYNCED);
        return values;
    }

    /**
     * Unlike the other row classes there is no null check: the cursor must be non-null and
     * positioned on a row.
     */
    public Note(Cursor cursor) {
        NOTE_ID = cursor.getLong(cursor.getColumnIndex("note_id"));
        BID = cursor.getString(cursor.getColumnIndex("bid"));
        PAGE = cursor.getInt(cursor.getColumnIndex("page"));
        ANSWER_ID = cursor.getInt(cursor.getColumnIndex("answer_note_id"));
        X = cursor.getInt(cursor.getColumnIndex("pos_x"));
        Y = cursor.getInt(cursor.getColumnIndex("pos_y"));
        WIDTH = cursor.getInt(cursor.getColumnIndex("size_w"));
        HEIGHT = cursor.getInt(cursor.getColumnIndex("size_h"));
        TYPE = cursor.getInt(cursor.getColumnIndex("note_type"));
        TEXT = cursor.getString(cursor.getColumnIndex("note_text"));
        COLOR = cursor.getInt(cursor.getColumnIndex("note_color"));
        PATH = cursor.getString(cursor.getColumnIndex("record_path"));
        // Only exactly 1 counts as synced, which is how the Boolean written by toContentValue
        // comes back as an integer.
        SYNCED = cursor.getInt(cursor.getColumnIndex("record_synced")) == 1;
    }
}
