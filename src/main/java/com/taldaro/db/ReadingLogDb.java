/*
 * Records reading events per book into a readinglog table and reads them back by user, book and
 * page. One lazily created instance does the work. Every insert overload funnels into writeLog,
 * which adds the uid column only in login-based mode. Every select builds its filter through
 * WhereClauses before running a raw query.
 */
package com.taldaro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taldaro.user.UserPrefs;
import com.taldaro.util.DateUtils;

import java.util.ArrayList;

public class ReadingLogDb extends SpindleDbHelper {

    private static volatile ReadingLogDb instance = null;
    /**
     * Stage written by the insert overload that takes no stage argument.
     */
    private static int defaultStage = 3;

    private ReadingLogDb(Context context) {
        super(context);
        this.CTX = context;
        this.TABLE = "readinglog";
    }

    private void writeLog(String bid, int apiType, int stage, int page, long duration, String readTime) {
        ContentValues values = new ContentValues();
        if (UserPrefs.isLoginBased()) {
            values.put("uid", UserPrefs.get(CTX));
        }
        values.put("bid", bid);
        values.put("stage", stage);
        values.put("api_type", apiType);
        values.put("page", page);
        values.put("duration", duration);
        values.put("read_time", readTime);

        insertValues(values);
    }

    /**
     * The filter text is appended after "readinglog." so its first column name gets the table
     * prefix; a clause starting "bid = ..." becomes "readinglog.bid = ...". A RuntimeException
     * leaves an empty or partial list.
     */
    private ArrayList<ReadingLog> queryLogs(String whereClause) {
        ArrayList<ReadingLog> logs = new ArrayList<>();
        Cursor cursor = null;

        try {
            String rawQueryFormat = "SELECT * FROM readinglog WHERE readinglog." + whereClause;
            cursor = getAdapter().rawQuery(rawQueryFormat, null);
            while (cursor != null && cursor.moveToNext()) {
                logs.add(new ReadingLog(cursor));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return logs;
    }


    public static ReadingLogDb getInstance(Context context) {
        if (instance == null) {
            synchronized (ReadingLogDb.class) {
                if (instance == null) {
                    instance = new ReadingLogDb(context);
                }
            }
        }

        return instance;
    }

    public void delete(int stage, int page, String bid) {
        deleteWhere(WhereClauses.readingLog(stage, page, bid));
    }

    public void insert(String bid, int apiType, int page, long duration, String readTime) {
        writeLog(bid, apiType, defaultStage, page, duration, readTime);
    }

    public ArrayList<ReadingLog> select(String uid) {
        return queryLogs(WhereClauses.readingLogByUser(uid));
    }

    /**
     * Logs a stage event with page and duration both 0 and the caller's read time.
     */
    public void insert(String bid, int apiType, int stage, String readTime) {
        writeLog(bid, apiType, stage, 0, 0L, readTime);
    }

    public ArrayList<ReadingLog> select(String bid, int page) {
        return queryLogs(WhereClauses.readingLog(bid, page));
    }

    /**
     * Stamps the read time with DateUtils.getDateString() at call time and writes page 0.
     */
    public void insert(String bid, int apiType, int stage, long duration) {
        writeLog(bid, apiType, stage, 0, duration, DateUtils.getDateString());
    }

    public ArrayList<ReadingLog> select(String uid, String bid, int page) {
        return queryLogs(WhereClauses.readingLog(uid, bid, page));
    }
}
