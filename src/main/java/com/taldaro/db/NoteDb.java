/*
 * Reads and writes the notes table, where each row is one note on a book page, keyed by (uid, bid,
 * note_id). Every public method picks its selection by the same rule: when
 * UserPrefs.isLoginBased() is true, the clause is built with the value of UserPrefs.get(CTX) as an
 * extra argument; otherwise it is built from the book and note fields alone. Reads go through
 * private query helpers that close their cursor and return an empty list, null, 0 or false on
 * error instead of throwing. Position and text updates run on a new thread, and the other writes
 * run on the caller's thread.
 */
package com.taldaro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taldaro.user.UserPrefs;

import java.util.ArrayList;

public class NoteDb extends SpindleDbHelper {
    private static volatile NoteDb instance;


    private NoteDb(Context ctx) {
        super(ctx);
        // TABLE names notes for the inherited helpers, while the private queries below name
        // "notes" directly.
        CTX = ctx;

        /* assign table name */
        TABLE = "notes";
    }

    /**
     * Same double-checked singleton as LastPageDb: only the first Context passed in is kept.
     */
    public static NoteDb getInstance(Context ctx) {
        if (instance==null) {
            synchronized (NoteDb.class) {
                if(instance==null) {
                    instance = new NoteDb(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the distinct page numbers of the rows the WhereClauses.notes clause selects, and an
     * empty list when none match or the query fails.
     */
    public ArrayList<Integer> notes(String bid, int[] pageNos) {
        if (UserPrefs.isLoginBased()) {
            return queryNotePages(WhereClauses.notes(UserPrefs.get(CTX), bid, pageNos));
        } else {
            return queryNotePages(WhereClauses.notes(bid, pageNos));
        }

    }

    /**
     * Only the first matching row becomes a Note; the result is null when nothing matches.
     */
    public Note getAnswerNote(String bid, int pageNo, int quizIndex) {
        if (UserPrefs.isLoginBased()) {
            return queryNote(WhereClauses.answerNote(UserPrefs.get(CTX), bid, pageNo, quizIndex));
        } else {
            return queryNote(WhereClauses.answerNote(bid, pageNo, quizIndex));
        }
    }

    /**
     * Results come back in ascending page order, one SearchResult per matching row, each built
     * from a cursor that holds only the page and note_text columns.
     */
    public ArrayList<SearchResult> search(String bid, String keyword, int exceptPageNo) {
        if (UserPrefs.isLoginBased()) {
            return querySearchResults(WhereClauses.search(UserPrefs.get(CTX), bid, keyword, exceptPageNo));
        } else {
            return querySearchResults(WhereClauses.search(bid, keyword, exceptPageNo));
        }
    }

    public ArrayList<Note> selectNotes(String bid, int pageNo) {
        if (UserPrefs.isLoginBased()) {
            return queryNotes(WhereClauses.page(UserPrefs.get(CTX), bid, pageNo));
        } else {
            return queryNotes(WhereClauses.page(bid, pageNo));
        }
    }

    /**
     * @return all notes created by the reader
     * */
    public ArrayList<Note> all() {
        // A null selection applies no filter, so every row of notes is returned whatever its uid,
        // even in login-based mode.
        return queryNotes(null);
    }

    /**
     * Reads record_path from the first row the voice clause selects; path stays null when no row
     * matches or the query throws.
     */
    public String getPath(String bid, int pageNo, long noteId) {
        String path = null;
        Cursor cursor = null;
        String where;
        if (UserPrefs.isLoginBased()) {
            where = WhereClauses.voice(UserPrefs.get(CTX), bid, pageNo, noteId);
        } else {
            where = WhereClauses.voice(bid, pageNo, noteId);
        }
        try {
            cursor = getAdapter().query("notes", noteColumns(), where, null, null, null, null);
            if (cursor!=null && cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndex("record_path"));
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return path;
    }

    public boolean isExist(String bid, long noteId) {
        if (UserPrefs.isLoginBased()) {
            return hasRows(WhereClauses.note(UserPrefs.get(CTX), bid, noteId));
        } else {
            return hasRows(WhereClauses.note(bid, noteId));
        }
    }

    /**
     * A quiz counts as answered when at least one notes row matches the answerNote clause for that
     * page and quiz index.
     */
    public boolean isAnswered(String bid, int pageNo, int quizIndex) {
        if (UserPrefs.isLoginBased()) {
            return hasRows(WhereClauses.answerNote(UserPrefs.get(CTX), bid, pageNo, quizIndex));
        } else {
            return hasRows(WhereClauses.answerNote(bid, pageNo, quizIndex));
        }

    }

    /**
     * Adds uid only in login-based mode, so notes saved otherwise keep the column's NULL default.
     * Returns false when SQLite rejects the row, for example a repeated (uid, bid, note_id) with a
     * non-null uid.
     */
    public boolean insert(Note note) {
        boolean inserted;
        final ContentValues example = note.toContentValue();

        if (UserPrefs.isLoginBased()) {
            example.put("uid", UserPrefs.get(CTX));
        }

        inserted = insertValues(example);
        return inserted;
    }

    public void updatePosition(String bid, long noteId, int positionX, int positionY) {
        String where;

        // The clause is built on the calling thread, so the login state at call time decides which
        // rows are touched.
        if (UserPrefs.isLoginBased()) {
            where = WhereClauses.note(UserPrefs.get(CTX), bid, noteId);
        } else {
            where = WhereClauses.note(bid, noteId);
        }
        // The update runs on a new thread and the method returns at once with no result, so a read
        // made straight after may still see the old position, and two quick calls may finish in
        // either order.
        new Thread(() -> {
            ContentValues example = new ContentValues();
            /* set the example */
            example.put("pos_x", positionX);
            example.put("pos_y", positionY);

            updateValues(where, example);
        }).start();
    }

    public void updateText(String bid, long noteId, String noteText, int color) {
        String where;

        if (UserPrefs.isLoginBased()) {
            where = WhereClauses.note(UserPrefs.get(CTX), bid, noteId);
        } else {
            where = WhereClauses.note(bid, noteId);
        }

        // Same asynchronous write as updatePosition; text and color change together in one update,
        // and nothing signals completion.
        new Thread(()->{
            ContentValues example = new ContentValues();
            example.put("note_text", noteText);
            example.put("note_color", color);

            updateValues(where, example);
        }).start();
    }

    public void updatePath(String bid, long noteId, String path) {
        String where;

        if (UserPrefs.isLoginBased()) {
            where = WhereClauses.note(UserPrefs.get(CTX), bid, noteId);
        } else {
            where = WhereClauses.note(bid, noteId);
        }

        // Unlike the position and text updates, this runs on the caller's thread, so the path is
        // saved by the time the method returns.
        ContentValues example = new ContentValues();
        example.put("record_path", path);
        updateValues(where, example);
    }

    public void updateSyncState(String bid, long noteId, boolean syncedState) {
        String where;

        if (UserPrefs.isLoginBased()) {
            where = WhereClauses.note(UserPrefs.get(CTX), bid, noteId);
        } else {
            where = WhereClauses.note(bid, noteId);
        }

        ContentValues example = new ContentValues();
        // The boolean is stored in the INTEGER column record_synced, whose default is 0.
        example.put("record_synced", syncedState);
        updateValues(where, example);
    }

    /**
     * @param pageNo the target page
     * @return the number of notes synced in specific page
     */
    public int countSyncedRecording(String bid, int pageNo) {
        String where;
        if (UserPrefs.isLoginBased()) {
            where = WhereClauses.voice(UserPrefs.get(CTX), bid, pageNo);
        } else {
            where = WhereClauses.voice(bid, pageNo);
        }

        Cursor cursor = null;
        int numberSynced = 0;
        try {
            // getCount gives the number of rows the voice clause selects; it stays 0 when the
            // cursor is null or the query throws.
            cursor = getAdapter().query("notes", noteColumns(), where, null, null, null, null);
            if (cursor != null)
                numberSynced = cursor.getCount();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return numberSynced;
    }

    public void delete(String bid, long noteId) {
        if (UserPrefs.isLoginBased()) {
            deleteWhere(WhereClauses.note(UserPrefs.get(CTX), bid, noteId));
        } else {
            deleteWhere(WhereClauses.note(bid, noteId));
        }
    }


    /**
     * Same distinct-page query as SpindleDbHelper.queryPageNumbers. The leading true asks SQLite
     * for distinct values, so a page with several notes appears once, in no set order.
     */
    protected ArrayList<Integer> queryNotePages(String where) {
        ArrayList<Integer> result = new ArrayList<>();
        Cursor cursor = null;
        String[] columns;

        try {
            columns = new String[] {"page"};
            cursor = getAdapter().query(true, TABLE, columns, where, null, null, null, null, null);
            while (cursor!=null && cursor.moveToNext()) {
                result.add(cursor.getInt(0));
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    private Note queryNote(String where) {
        Note note = null;
        Cursor cursor = null;

        try {
            cursor = getAdapter().query("notes", noteColumns(), where, null, null, null, null);
            if (cursor!=null && cursor.moveToNext()) {
                note = new Note(cursor);
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return note;
    }

    private ArrayList<SearchResult> querySearchResults(String where) {
        ArrayList<SearchResult> notes = new ArrayList<>();
        SearchResult note;
        Cursor cursor = null;

        try {
            String[] from = { "page", "note_text" };
            // The last argument sorts by page; no limit is applied.
            cursor = getAdapter().query("notes", from, where ,null, null, null, "page");

            while (cursor!=null && cursor.moveToNext()) {
                note = new SearchResult(cursor);
                notes.add(note);
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return notes;
    }

    private ArrayList<Note> queryNotes(String where) {
        ArrayList<Note> notes = new ArrayList<>();
        Note note;
        Cursor cursor = null;

        try {
            String[] from  = noteColumns();
            // A null where yields every row; with no ordering given, notes come back in the order
            // SQLite reads them.
            cursor = getAdapter().query("notes", from, where ,null, null, null, null);

            while (cursor!=null && cursor.moveToNext()) {
                note = new Note(cursor);
                notes.add(note);
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return notes;
    }

    /**
     * Shared by the note queries. getPath looks up record_path by name in this list, so that
     * column must stay in it; uid is not selected.
     */
    private String[] noteColumns() {
        return new String[] {
                "bid",
                "page",
                "note_id",
                "pos_x",
                "pos_y",
                "size_w",
                "size_h",
                "note_type",
                "note_text",
                "answer_note_id",
                "note_color",
                "record_path",
                "record_synced"
        };
    }
}
