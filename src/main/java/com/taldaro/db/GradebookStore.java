/*
 * Keeps per-user exercise progress in the gradebook table: a state code plus separate submitted
 * and revealed flags, keyed by the current uid from UserPrefs and the exercise id. Reads pull a
 * single column from the first matching row. Writes build uid and exercise_id values and pass them
 * to the inherited upsertValues with the same uid-and-exercise filter the reads use.
 */
package com.taldaro.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taldaro.user.UserPrefs;

@SuppressWarnings("unused")
public class GradebookStore extends SpindleDbHelper {

    /**
     * Codes that submitted and revealed write to exercise_state; update accepts any int a caller
     * passes.
     */
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_SUBMITTED = 1;
    public static final int STATE_REVEALED = 3;
    @SuppressLint("StaticFieldLeak")
    private static volatile GradebookStore instance;

    private GradebookStore(Context context) {
        super(context);
        this.CTX = context;
        TABLE = "gradebook";
    }

    /**
     * Returns STATE_DEFAULT (0) when no row exists or the query throws, so a missing row reads as
     * state 0 and as neither submitted nor revealed. Only the first row is read.
     */
    private int queryState(String exerciseId, String column) {
        int state = STATE_DEFAULT;
        Cursor cursor = null;
        try {
            cursor = getAdapter().query("gradebook", columnsOf(column),
                    WhereClauses.exercise(UserPrefs.get(CTX), exerciseId), null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                state = cursor.getInt(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return state;
    }

    public static GradebookStore getInstance(Context context) {
        if (instance == null) {
            synchronized (GradebookStore.class) {
                if (instance == null) {
                    instance = new GradebookStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * uid and exercise_id go into every write, so an insert from upsertValues creates a row the
     * exercise lookups can find.
     */
    public ContentValues getContentValues(String uid, String exerciseId) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("exercise_id", exerciseId);
        return values;
    }

    public int getState(String exerciseId) {
        return queryState(exerciseId, "exercise_state");
    }

    /**
     * The flag counts only when it equals exactly 1.
     */
    public boolean isRevealed(String exerciseId) {
        return queryState(exerciseId, "exercise_revealed") == 1;
    }

    public boolean isSubmitted(String exerciseId) {
        return queryState(exerciseId, "exercise_submitted") == 1;
    }

    /**
     * Puts both the state code 3 and the revealed flag; the submitted flag is not part of these
     * values.
     */
    public void revealed(String exerciseId) {
        String uid;
        ContentValues values;

        uid = UserPrefs.get(CTX);
        values = getContentValues(uid, exerciseId);
        values.put("exercise_state", STATE_REVEALED);
        values.put("exercise_revealed", 1);
        upsertValues(WhereClauses.exercise(uid, exerciseId), values);
    }

    public void submitted(String exerciseId) {
        String uid;
        ContentValues values;

        uid = UserPrefs.get(CTX);
        values = getContentValues(uid, exerciseId);
        values.put("exercise_state", STATE_SUBMITTED);
        values.put("exercise_submitted", 1);
        upsertValues(WhereClauses.exercise(uid, exerciseId), values);
    }

    /**
     * Puts only the submitted flag beside uid and exercise_id, leaving exercise_state out of the
     * values, unlike submitted.
     */
    public void submittedFromDifferentDevice(String exerciseId) {
        String uid;
        ContentValues values;

        uid = UserPrefs.get(CTX);
        values = getContentValues(uid, exerciseId);
        values.put("exercise_submitted", 1);
        upsertValues(WhereClauses.exercise(uid, exerciseId), values);
    }

    /**
     * Only exercise_state is put beside uid and exercise_id; neither flag is included in the
     * values.
     */
    public void update(String exerciseId, int exerciseState) {
        String uid;
        ContentValues values;

        uid = UserPrefs.get(CTX);
        values = getContentValues(uid, exerciseId);
        values.put("exercise_state", exerciseState);
        upsertValues(WhereClauses.exercise(uid, exerciseId), values);
    }

    private String[] columnsOf(String column) {
        return new String[]{column};
    }
}
