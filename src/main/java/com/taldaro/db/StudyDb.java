/*
 * Keeps per-user, per-book study data in three local tables: notes, quiz answers and bookmarked
 * pages. Readers run a query with a fixed column list and either return a list or fill a
 * caller-supplied sparse map keyed by note id, paged answer id, quiz key or page. Each sync method
 * replaces a slice of rows inside one transaction: it deletes the rows matching a filter, then
 * inserts the given array in slices of 450. Each slice goes through a parameterized statement
 * executed once per row. All methods work through getAdapter on a single lazily created instance.
 */
package com.taldaro.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

@SuppressWarnings("unused")
public class StudyDb extends SpindleDbHelper {
    /**
     * Selector values for projectionColumns; any other value makes it return null.
     */
    private static final int PROJECTION_PAGE = 1;
    private static final int PROJECTION_NOTE = 2;
    private static final int PROJECTION_ANSWER = 3;
    private static volatile StudyDb instance = null;

    private StudyDb(Context context) {
        super(context);
    }

    /**
     * Pages are written one row per execSQL call with the same bound statement, and a null or
     * empty array writes nothing. Duplicate page values produce duplicate rows, which addBookmarks
     * collapses with its DISTINCT query.
     */
    private void insertBookmarks(String uid, String bid, final int[] pages) {
        if (pages != null && pages.length > 0) {
            StringBuilder query = new StringBuilder();
            // The table name goes through DatabaseSchema.wrap while the column names are written
            // as plain text.
            query.append("INSERT INTO ").append(DatabaseSchema.wrap("bookmarked")).append(" (");
            query.append("uid").append(", ");
            query.append("bid").append(", ");
            query.append("page").append(") VALUES (?, ?, ?)");

            String sql = query.toString();
            SQLiteDatabase adapter = getAdapter();
            for (int page : pages) {
                adapter.execSQL(sql, new Object[]{uid, bid, page});
            }
        }
    }

    /**
     * Same double-checked locking as the other helpers: the first Context is kept and later ones
     * are ignored.
     */
    public static StudyDb getInstance(Context context) {
        if (instance == null) {
            synchronized (StudyDb.class) {
                if (instance == null) {
                    instance = new StudyDb(context);
                }
            }
        }

        return instance;
    }

    /**
     * Fills the caller's map rather than returning one, so earlier entries stay unless a key
     * repeats. Notes are keyed by getPagedAnswerId(), and a later row with the same key replaces
     * the earlier one. It reads the same rows as addStickyNotes, which keys them by NOTE_ID
     * instead.
     */
    public void addAnswerNote(String uid, String bid, int page, LongSparseArray<Note> answerNotes) {
        Cursor c = null;
        try {
            c = getAdapter().query("notes", projectionColumns(PROJECTION_NOTE), WhereClauses.notes(uid, bid, page), null, null, null, "page");
            while (c != null && c.moveToNext()) {
                Note note = new Note(c);
                answerNotes.put(note.getPagedAnswerId(), note);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
    }

    /**
     * Loads every answer of the book regardless of page, ordered by page and keyed by getQuizKey;
     * page 12, index 0 lands at 120000. An existing map entry with the same key is replaced.
     */
    public void addAnswers(String uid, String bid, SparseArray<QuizResult> answered) {
        Cursor c = null;
        try {
            c = getAdapter().query("answered", projectionColumns(PROJECTION_ANSWER), WhereClauses.bid(uid, bid), null, null, null, "page");
            while (c != null && c.moveToNext()) {
                QuizResult r = new QuizResult(c);
                answered.put(getQuizKey(r.PAGE, r.Q_INDEX), r);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
    }

    /**
     * The leading true makes the query DISTINCT, so each bookmarked page appears once. Column 0 is
     * page because PROJECTION_PAGE selects only that column.
     */
    public void addBookmarks(String uid, String bid, SparseBooleanArray bookmarked) {
        Cursor c = null;
        try {
            c = getAdapter().query(true, "bookmarked", projectionColumns(PROJECTION_PAGE), WhereClauses.bid(uid, bid), null, null, null, "page", null);
            while (c != null && c.moveToNext()) {
                bookmarked.put(c.getInt(0), true);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
    }

    public void addStickyNotes(String uid, String bid, int page, LongSparseArray<Note> stickyNotes) {
        Cursor c = null;
        try {
            c = getAdapter().query("notes", projectionColumns(PROJECTION_NOTE), WhereClauses.notes(uid, bid, page), null, null, null, "page");
            while (c != null && c.moveToNext()) {
                Note note = new Note(c);
                // Keyed by NOTE_ID, so two rows with the same id keep only the one read later.
                stickyNotes.put(note.NOTE_ID, note);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
    }

    /**
     * The key is read straight from the note_id column rather than from the built Note. The filter
     * comes from WhereClauses.voice instead of WhereClauses.notes.
     */
    public void addVoiceNotes(String uid, String bid, int page, LongSparseArray<Note> voiceNotes) {
        Cursor c = null;
        try {
            c = getAdapter().query("notes", projectionColumns(PROJECTION_NOTE), WhereClauses.voice(uid, bid, page), null, null, null, "page");
            while (c != null && c.moveToNext()) {
                voiceNotes.put(c.getLong(c.getColumnIndex("note_id")), new Note(c));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
    }

    /**
     * Returns a new list ordered by page, empty when nothing matches or the query throws.
     */
    public ArrayList<Note> getTextNotes(String uid, String bid, int pageNum) {
        ArrayList<Note> notes = new ArrayList<>();
        Cursor c = null;

        try {
            c = getAdapter().query("notes", projectionColumns(PROJECTION_NOTE), WhereClauses.notes(uid, bid, pageNum), null, null, null, "page");
            while (c != null && c.moveToNext()) {
                notes.add(new Note(c));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }

        return notes;
    }

    /**
     * Like getTextNotes but filtered by WhereClauses.voice, so it returns the rows syncVoice
     * replaces.
     */
    public ArrayList<Note> getVoiceNotes(String uid, String bid, int pageNum) {
        ArrayList<Note> notes = new ArrayList<>();
        Cursor c = null;
        try {
            c = getAdapter().query("notes", projectionColumns(PROJECTION_NOTE), WhereClauses.voice(uid, bid, pageNum), null, null, null, "page");
            while (c != null && c.moveToNext()) {
                notes.add(new Note(c));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }

        return notes;
    }

    /**
     * Replaces the page's rows matching WhereClauses.notes, the same filter syncSticky deletes
     * with, so either call also removes rows the other wrote for that page. A null or empty array
     * only clears them.
     */
    public void syncAnswerNote(String uid, String bid, int page, Note[] answerNotes) {
        SQLiteDatabase adapter = getAdapter();
        try {
            adapter.beginTransaction();
            adapter.delete("notes", WhereClauses.notes(uid, bid, page), null);

            if (answerNotes != null && answerNotes.length > 0) {
                // With 900 notes loopCount is 2, giving slices [0,450), [450,900) and [900,1350).
                // The last is empty because subarray clamps the end to the length, and insertNotes
                // skips it. With 100 notes loopCount is 0 and one slice covers all.
                int loopCount = answerNotes.length / 450;     // insert in chunks of 450 rows per statement
                for (int i = 0; i <= loopCount; i++) {
                    int startIndex = i * 450;
                    insertNotes(uid, ArrayUtils.subarray(answerNotes, startIndex, startIndex + 450));
                }
            }
            // Reached only when the delete and every insert finished. If a RuntimeException skips
            // it, endTransaction rolls back, so the old rows stay and the exception is only
            // printed.
            adapter.setTransactionSuccessful();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            adapter.endTransaction();
        }
    }

    /**
     * Replaces all answers of the book, not just one page, since the filter is WhereClauses.bid.
     * Rows take the uid argument but each result's own bid and page.
     */
    public void syncAnswers(String uid, String bid, QuizResult[] answered) {
        SQLiteDatabase adapter = getAdapter();
        try {
            adapter.beginTransaction();
            adapter.delete("answered", WhereClauses.bid(uid, bid), null);

            if (answered != null && answered.length > 0) {
                int loopCount = answered.length / 450;     // insert in chunks of 450 rows per statement
                for (int i = 0; i <= loopCount; i++) {
                    int startIndex = i * 450;
                    insertAnswers(uid, ArrayUtils.subarray(answered, startIndex, startIndex + 450));
                }
            }
            adapter.setTransactionSuccessful();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            adapter.endTransaction();
        }
    }

    /**
     * Replaces the book's bookmarks with the given pages in the same delete-then-insert
     * transaction; a null or empty array leaves the book with none.
     */
    public void syncBookmarks(String uid, String bid, int[] bookmarks) {
        SQLiteDatabase adapter = getAdapter();
        try {
            adapter.beginTransaction();
            adapter.delete("bookmarked", WhereClauses.bid(uid, bid), null);

            if (bookmarks != null && bookmarks.length > 0) {
                int loopCount = bookmarks.length / 450; // insert in chunks of 450 rows per statement
                for (int i = 0; i <= loopCount; i++) {
                    int startIndex = i * 450;
                    insertBookmarks(uid, bid, ArrayUtils.subarray(bookmarks, startIndex, startIndex + 450));
                }
            }
            adapter.setTransactionSuccessful();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            adapter.endTransaction();
        }
    }

    /**
     * Same steps as syncAnswerNote, with the same delete filter.
     */
    public void syncSticky(String uid, String bid, int page, Note[] stickyNotes) {
        SQLiteDatabase adapter = getAdapter();
        try {
            adapter.beginTransaction();
            adapter.delete("notes", WhereClauses.notes(uid, bid, page), null);

            if (stickyNotes != null && stickyNotes.length > 0) {
                int loopCount = stickyNotes.length / 450;     // insert in chunks of 450 rows per statement
                for (int i = 0; i <= loopCount; i++) {
                    int startIndex = i * 450;
                    insertNotes(uid, ArrayUtils.subarray(stickyNotes, startIndex, startIndex + 450));
                }
            }
            adapter.setTransactionSuccessful();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            adapter.endTransaction();
        }
    }

    /**
     * Deletes with WhereClauses.voice before inserting, so only the rows getVoiceNotes would
     * return are replaced.
     */
    public void syncVoice(String uid, String bid, int page, Note[] voices) {
        SQLiteDatabase adapter = getAdapter();
        try {
            adapter.beginTransaction();
            adapter.delete("notes", WhereClauses.voice(uid, bid, page), null);

            if (voices != null && voices.length > 0) {
                int loopCount = voices.length / 450;     // insert in chunks of 450 rows per statement
                for (int i = 0; i <= loopCount; i++) {
                    int startIndex = i * 450;
                    insertNotes(uid, ArrayUtils.subarray(voices, startIndex, startIndex + 450));
                }
            }
            adapter.setTransactionSuccessful();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            adapter.endTransaction();
        }
    }

    /**
     * Builds one statement with 14 placeholders and runs it per note. The uid comes from the
     * argument, while bid and page come from each note. A note whose fields differ from the sync
     * call's filter is still inserted under its own values.
     */
    private void insertNotes(String uid, Note[] stickyNotes) {
        if (stickyNotes != null && stickyNotes.length > 0) {
            StringBuilder query = new StringBuilder();
            query.append("INSERT INTO ").append(DatabaseSchema.wrap("notes")).append(" (");
            query.append("uid").append(", ");
            query.append("bid").append(", ");
            query.append("page").append(", ");
            query.append("note_id").append(", ");
            query.append("answer_note_id").append(", ");
            query.append("pos_x").append(", ");
            query.append("pos_y").append(", ");
            query.append("size_w").append(", ");
            query.append("size_h").append(", ");
            query.append("note_type").append(", ");
            query.append("note_text").append(", ");
            query.append("record_path").append(", ");
            query.append("record_synced").append(", ");
            query.append("note_color").append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

            String sql = query.toString();
            SQLiteDatabase adapter = getAdapter();
            for (Note note : stickyNotes) {
                // Value order must match the column list built above; SYNCED is stored as 1 or 0.
                adapter.execSQL(sql, new Object[]{
                        uid,
                        note.BID,
                        note.PAGE,
                        note.NOTE_ID,
                        note.ANSWER_ID,
                        note.X,
                        note.Y,
                        note.WIDTH,
                        note.HEIGHT,
                        note.TYPE,
                        note.TEXT,
                        note.PATH,
                        note.SYNCED ? 1 : 0,
                        note.COLOR
                });
            }
        }
    }

    /**
     * Writes one row per result with six bound values. Q_IS_CHECKED is stored in quiz_result as 1
     * or 0, the column addAnswers reads back.
     */
    private void insertAnswers(String uid, QuizResult[] answered) {
        if (answered != null && answered.length > 0) {
            StringBuilder query = new StringBuilder();
            query.append("INSERT INTO ").append(DatabaseSchema.wrap("answered")).append(" (");
            query.append("uid").append(", ");
            query.append("bid").append(", ");
            query.append("page").append(", ");
            query.append("quiz_index").append(", ");
            query.append("quiz_answer").append(", ");
            query.append("quiz_result").append(") VALUES (?, ?, ?, ?, ?, ?)");

            String sql = query.toString();
            SQLiteDatabase adapter = getAdapter();
            for (QuizResult aQuizResult : answered) {
                adapter.execSQL(sql, new Object[]{
                        uid,
                        aQuizResult.BID,
                        aQuizResult.PAGE,
                        aQuizResult.Q_INDEX,
                        aQuizResult.Q_ANSWER,
                        aQuizResult.Q_IS_CHECKED ? 1 : 0
                });
            }
        }
    }


    /**
     * Returns null for an unknown type, and SQLiteDatabase.query treats a null column list as all
     * columns.
     */
    private static String[] projectionColumns(int type) {
        switch (type) {
            case PROJECTION_PAGE:
                return new String[]{"page"};

            case PROJECTION_NOTE:
                return new String[]{
                        "bid",
                        "page",
                        "note_id",
                        "pos_x",
                        "pos_y",
                        "size_w",
                        "size_h",
                        "answer_note_id",
                        "note_type",
                        "note_text",
                        "note_color",
                        "record_path",
                        "record_synced"
                };

            case PROJECTION_ANSWER:
                return new String[]{
                        "bid",
                        "page",
                        "quiz_index",
                        "quiz_answer",
                        "quiz_result"
                };

            default:
                return null;
        }
    }

    private static final int QUIZ_KEY_STRIDE = 10000;

    /**
     * Gets a key that identifies a quiz by combining the page number and the quiz index.
     * Quizzes on the same page get consecutive keys,
     * e.g. quiz 3 on page 5 gives 50003.
     *
     * @param page  the page number
     * @param index the ordinal number of the quiz on the page
     * @return the combined key
     */
    public static int getQuizKey(int page, int index) {
        // Keys stay distinct only while index is below 10000: index 10000 on page 5 gives 60000,
        // the same as index 0 on page 6. Pages above 214748 overflow int.
        return page * QUIZ_KEY_STRIDE + index;
    }
}
