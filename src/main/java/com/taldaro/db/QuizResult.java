/*
 * Maps a quiz answer row, identified by book, page and quiz index, to and from Android database
 * values.
 */
package com.taldaro.db;

import android.content.ContentValues;
import android.database.Cursor;

public class QuizResult {

    public int PAGE;

    public int Q_INDEX;

    public String BID;

    public String Q_ANSWER;

    public boolean Q_IS_CHECKED;

    public QuizResult() {

    }

    /**
     * When withAnswer is false quiz_answer is left out, so an update writes the key columns and
     * the checked flag while any stored answer stays as it was.
     */
    public ContentValues toContentValue(boolean withAnswer) {
        ContentValues values = new ContentValues();
        values.put("bid", BID);
        values.put("page", PAGE);
        values.put("quiz_index", Q_INDEX);
        values.put("quiz_result", Q_IS_CHECKED);

        if (withAnswer) {
            values.put("quiz_answer", Q_ANSWER);
        }
        return values;
    }

    public QuizResult(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        Q_INDEX = cursor.getInt(cursor.getColumnIndex("quiz_index"));
        BID = cursor.getString(cursor.getColumnIndex("bid"));
        PAGE = cursor.getInt(cursor.getColumnIndex("page"));
        Q_ANSWER = cursor.getString(cursor.getColumnIndex("quiz_answer"));
        // Any non-zero value reads as checked.
        Q_IS_CHECKED = cursor.getInt(cursor.getColumnIndex("quiz_result")) != 0;
    }
}
