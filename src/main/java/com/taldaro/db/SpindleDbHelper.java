/*
 * Opens the spindle.db file, builds or extends the schema in createTables, and holds one database
 * handle shared by every subclass. A subclass sets TABLE and CTX in its constructor, and the
 * generic query, insert, update and delete helpers then act on that table. The public exist, pages
 * and delete methods choose a WhereClauses selection the same way throughout: with the value of
 * UserPrefs.get(CTX) added when UserPrefs.isLoginBased() is true, and without it otherwise. The
 * generic helpers print query and write failures and turn them into false, empty or no-op results
 * instead of throwing.
 */
package com.taldaro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taldaro.user.UserPrefs;

import java.util.ArrayList;

public abstract class SpindleDbHelper extends SQLiteOpenHelper {
    /**
     * Left unset here. Every subclass constructor must assign them, since the login-scoped clauses
     * read CTX and every generic helper uses TABLE.
     */
    public Context CTX;
    public String TABLE;

    protected final static String appName = "spindle";
    protected final static String dbFileName = "spindle.db";
    /**
     * Passed to SQLiteOpenHelper as the schema version; raising it makes the next open call
     * onUpgrade, which re-runs createTables.
     */
    protected final static int dbVersion = 50;
    /**
     * Static, so one handle is shared by every subclass instance; whichever helper first calls
     * getAdapter opens it.
     */
    private static volatile SQLiteDatabase database;

    public SpindleDbHelper(Context ctx) {
        super(ctx, dbFileName, null, dbVersion);
    }

    /**
     * Lets a caller pick another file, cursor factory and version, while onCreate and onUpgrade
     * still build the same tables.
     */
    public SpindleDbHelper(Context ctx, String dbName, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(ctx, dbName, cursorFactory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this on the first open of a file that has no schema yet.
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a higher version re-runs createTables. Because every CREATE uses IF NOT EXISTS,
        // existing tables keep their rows, and new columns reach them only through the addColumn
        // calls at the end.
        if (newVersion > oldVersion) {
            createTables(db);
        }
    }

    void createTables(SQLiteDatabase db) {
        // Runs the statement held in DatabaseSchema.DOWNLOAD before any of the tables below.
        db.execSQL(DatabaseSchema.DOWNLOAD);

        // uid defaults to NULL. SQLite allows a NULL in a PRIMARY KEY column of an ordinary table
        // and treats NULLs as distinct, so rows written outside login-based mode are not
        // deduplicated by (uid,bid); LastPageDb.set checks for a row before inserting for this
        // reason.
        db.execSQL(
                " CREATE TABLE IF NOT EXISTS lastpage ( " +
                        "\tuid TEXT DEFAULT NULL,    " +
                        "bid TEXT NOT NULL, " +
                        "\tpage INTEGER NOT NULL DEFAULT 0,\tPRIMARY KEY (uid,bid)  " +
                        ") "
        );

        db.execSQL(
                " CREATE TABLE IF NOT EXISTS bookmarked ( " +
                        "\tuid TEXT DEFAULT NULL,    " +
                        "bid TEXT NOT NULL, " +
                        "\tpage INTEGER NOT NULL,    PRIMARY KEY (uid, bid, page)  " +
                        ") "
        );

        db.execSQL(
                " CREATE TABLE IF NOT EXISTS drawing ( " +
                        "\tuid TEXT DEFAULT NULL,    " +
                        "bid TEXT NOT NULL, " +
                        "\tpage INTEGER NOT NULL,    PRIMARY KEY (uid, bid, page)  " +
                        ") "
        );

        // photograph is keyed by photo_uri rather than page, so one page can hold several photos,
        // while a URI is stored once per non-null uid and book.
        db.execSQL(
                " CREATE TABLE IF NOT EXISTS photograph ( " +
                        "\tuid TEXT DEFAULT NULL,    " +
                        "bid TEXT NOT NULL, " +
                        "\tpage INTEGER NOT NULL, " +
                        "\tphoto_uri TEXT NOT NULL DEFAULT '',    PRIMARY KEY (uid, bid, photo_uri)  " +
                        ") "
        );

        // Each note is identified by note_id within its book and uid; answer_note_id and
        // record_synced both default to 0.
        db.execSQL(
                " CREATE TABLE IF NOT EXISTS notes ( " +
                        "\tuid TEXT DEFAULT NULL,    " +
                        "bid TEXT NOT NULL, " +
                        "\tpage INTEGER NOT NULL, " +
                        "\tnote_id INTEGER NOT NULL, " +
                        "\tpos_x INTEGER NOT NULL, " +
                        "\tpos_y INTEGER NOT NULL, " +
                        "\tsize_w INTEGER, " +
                        "\tsize_h INTEGER, " +
                        "\tnote_type INTEGER NOT NULL, " +
                        "\tnote_text TEXT, " +
                        "\tanswer_note_id INTEGER NOT NULL DEFAULT 0, " +
                        "\trecord_path TEXT, " +
                        "\trecord_synced INTEGER NOT NULL DEFAULT 0,\tnote_color INTEGER,    PRIMARY KEY (uid,bid, note_id)  " +
                        ") "
        );

        db.execSQL(
                " CREATE TABLE IF NOT EXISTS answered ( " +
                        "\tuid TEXT DEFAULT NULL,    " +
                        "bid TEXT NOT NULL DEFAULT '', " +
                        "\tpage INTEGER NOT NULL DEFAULT 0, " +
                        "\tquiz_index INTEGER NOT NULL DEFAULT 0, " +
                        "\tquiz_answer TEXT NOT NULL DEFAULT '', " +
                        "\tquiz_result INTEGER NOT NULL DEFAULT 0,    PRIMARY KEY (uid, bid, page, quiz_index)  " +
                        ") "
        );

        db.execSQL(
                " CREATE TABLE IF NOT EXISTS bookshelf ( " +
                        "\tbookshelf TEXT DEFAULT NULL,    " +
                        "bid TEXT NOT NULL, " +
                        "\tPRIMARY KEY (bookshelf,bid)  " +
                        ") "
        );

        db.execSQL(
                " CREATE TABLE IF NOT EXISTS purchase ( " +
                        "\tpurchase_type TEXT DEFAULT NULL,    " +
                        "bid TEXT NOT NULL, " +
                        "\tPRIMARY KEY (purchase_type,bid)  " +
                        ") "
        );

        // statement is keyed by timestamp alone, so two rows with the same timestamp clash even
        // when their books or users differ.
        db.execSQL(
                " CREATE TABLE IF NOT EXISTS statement ( " +
                        "\tuid TEXT DEFAULT NULL,    " +
                        "bid TEXT NOT NULL DEFAULT '', " +
                        "\tpage INTEGER NOT NULL DEFAULT 0, " +
                        "\ttimestamp INTEGER NOT NULL DEFAULT 0, " +
                        "\tverb TEXT NOT NULL DEFAULT '',    PRIMARY KEY (timestamp)  " +
                        ") "
        );

        // The readinglog key leaves out uid and bid, so rows for different books with the same
        // api_type, page and read_time clash.
        db.execSQL(
                " CREATE TABLE IF NOT EXISTS readinglog ( " +
                        "\tuid TEXT DEFAULT NULL,    " +
                        "bid TEXT NOT NULL, " +
                        "\tapi_type INTEGER DEFAULT 0, " +
                        "\tstage INTEGER DEFAULT 0, " +
                        "\tpage INTEGER NOT NULL, " +
                        "\tduration INTEGER NOT NULL DEFAULT 0, " +
                        "\tread_time TEXT NOT NULL, " +
                        "\tPRIMARY KEY (api_type, page, read_time)  " +
                        ") "
        );



        db.execSQL(
                " CREATE TABLE IF NOT EXISTS games (" +
                        "    bid TEXT NOT NULL DEFAULT '', " +
                        "\ttype TEXT NOT NULL DEFAULT '', " +
                        "\tid TEXT NOT NULL DEFAULT '', " +
                        "\tversion INTEGER NOT NULL DEFAULT 1,    " +
                        "PRIMARY KEY (bid,type,id)  " +
                        ") "

        );

        // Unlike the uid columns above, gradebook's uid is NOT NULL with an empty-string default,
        // so (uid, exercise_id) rejects repeats even when no uid is given.
        db.execSQL(
                " CREATE TABLE IF NOT EXISTS gradebook ( " +
                           "\tuid TEXT NOT NULL DEFAULT '', " +
                           "\texercise_id TEXT NOT NULL DEFAULT '', " +
                           "\texercise_state INTEGER NOT NULL DEFAULT 0, " +
                           "\texercise_submitted INTEGER NOT NULL DEFAULT 0, " +
                           "\texercise_revealed INTEGER NOT NULL DEFAULT 0, " +
                           "\tPRIMARY KEY (uid, exercise_id)  " +
                           ") "
        );

        db.execSQL(
                " CREATE TABLE IF NOT EXISTS gradebook_statement ( " +
                            "\tuid TEXT NOT NULL DEFAULT '', " +
                            "\ttimestamp INTEGER NOT NULL DEFAULT 0, " +
                            "\tstatement_type INTEGER NOT NULL DEFAULT 0,    " +
                            "product_id TEXT NOT NULL DEFAULT '', " +
                            "\texercise_id TEXT NOT NULL DEFAULT '', " +
                            "\texercise_score INTEGER NOT NULL DEFAULT 0, " +
                            "\texercise_revealed INTEGER NOT NULL DEFAULT 0, " +
                            "\torganization_id TEXT DEFAULT NULL, " +
                            "\tassignment_id TEXT DEFAULT NULL, " +
                            "\tPRIMARY KEY (uid, timestamp, exercise_id)  " +
                            ") "
        );

        db.execSQL(
                " CREATE TABLE IF NOT EXISTS game_asset" +
                        " (    game_asset_type TEXT NOT NULL DEFAULT ''," +
                        " \tgame_asset_id TEXT NOT NULL DEFAULT ''," +
                        " \tgame_asset_version INTEGER NOT NULL DEFAULT 0," +
                        " \tgame_dependencies TEXT," +
                        "    PRIMARY KEY (game_asset_type,game_asset_id)" +
                        "  ) "
        );




        // newer version column
        DatabaseSchema.addColumn(db, "download", "type", "INTEGER DEFAULT 0");
        // These run after the CREATE statements on both a fresh install and an upgrade.
        // DatabaseSchema.addColumn must therefore cope with a table that already has the column,
        // as the tables just created here already have record_synced, answer_note_id, stage,
        // api_type and uid.
        DatabaseSchema.addColumn(db, "download", "book_cover", "TEXT DEFAULT NULL");
        DatabaseSchema.addColumn(db, "download", "access_code", "TEXT DEFAULT NULL");
        DatabaseSchema.addColumn(db, "download", "isbn", "TEXT DEFAULT NULL");
        DatabaseSchema.addColumn(db, "download", "expired", "TEXT DEFAULT NULL");
        DatabaseSchema.addColumn(db, "download", "updated", "TEXT DEFAULT NULL");
        DatabaseSchema.addColumn(db, "download", "storage", "INTEGER DEFAULT 0");
        DatabaseSchema.addColumn(db, "download", "from_code_generator", "INTEGER DEFAULT 0");
        DatabaseSchema.addColumn(db, "download", "lastread", "INTEGER DEFAULT 0");
        DatabaseSchema.addColumn(db, "download", "version", "INTEGER DEFAULT -1");
        DatabaseSchema.addColumn(db, "notes", "record_synced", "INTEGER DEFAULT 0");
        DatabaseSchema.addColumn(db, "notes", "answer_note_id", "INTEGER DEFAULT 0");
        DatabaseSchema.addColumn(db, "readinglog", "stage", "INTEGER DEFAULT 0");
        DatabaseSchema.addColumn(db, "readinglog", "api_type", "INTEGER DEFAULT 0");
        DatabaseSchema.addColumn(db, "download", "uid", "TEXT DEFAULT NULL");
        DatabaseSchema.addColumn(db, "lastpage", "uid", "TEXT DEFAULT NULL");
        DatabaseSchema.addColumn(db, "photograph", "uid", "TEXT DEFAULT NULL");
        DatabaseSchema.addColumn(db, "bookmarked", "uid", "TEXT DEFAULT NULL");
        DatabaseSchema.addColumn(db, "drawing", "uid", "TEXT DEFAULT NULL");
        DatabaseSchema.addColumn(db, "notes", "uid", "TEXT DEFAULT NULL");
        DatabaseSchema.addColumn(db, "answered", "uid", "TEXT DEFAULT NULL");
        DatabaseSchema.addColumn(db, "readinglog", "uid", "TEXT DEFAULT NULL");
    }


    /**
     * Drops tables without recreating them; createTables must run again before any helper touches
     * them.
     */
    void dropTables(SQLiteDatabase db) {
        db.execSQL(" DROP TABLE IF EXISTS download ");
        db.execSQL(" DROP TABLE IF EXISTS photograph ");
        db.execSQL(" DROP TABLE IF EXISTS bookmarked ");
        db.execSQL(" DROP TABLE IF EXISTS drawing ");
        db.execSQL(" DROP TABLE IF EXISTS lastpage ");
        db.execSQL(" DROP TABLE IF EXISTS notes ");
        db.execSQL(" DROP TABLE IF EXISTS answered ");
        db.execSQL(" DROP TABLE IF EXISTS bookshelf ");
        db.execSQL(" DROP TABLE IF EXISTS statement ");
        db.execSQL(" DROP TABLE IF EXISTS readinglog ");
        db.execSQL(" DROP TABLE IF EXISTS games ");
        db.execSQL(" DROP TABLE IF EXISTS game_asset ");
        db.execSQL(" DROP TABLE IF EXISTS gradebook ");
        db.execSQL(" DROP TABLE IF EXISTS gradebook_statement ");
    }

    public SQLiteDatabase getAdapter() {
        // Reopens through getWritableDatabase when the shared handle is missing or closed; that
        // first open can run onCreate or onUpgrade on the calling thread.
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }

        return database;
    }

    public void beginTransaction() {
        getAdapter().beginTransaction();
    }

    /**
     * Pairs with beginTransaction on the same thread. When successfully is false the success mark
     * is skipped, so endTransaction rolls back every change made since beginTransaction.
     */
    public void endTransaction(boolean successfully) {
        if (successfully) {
            getAdapter().setTransactionSuccessful();
        }

        getAdapter().endTransaction();
    }


    public void closeCursor(Cursor cursor) {
        // Accepts null and an already closed cursor, so finally blocks can call it whatever
        // happened in the try.
        if (cursor !=null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * @param where selection condition
     * @return the distinct page numbers of the matching rows
     * */
    protected ArrayList<Integer> queryPageNumbers(String where) {
        ArrayList<Integer> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] from = { "page" };
            // The leading true asks SQLite for DISTINCT values, so a page with several rows
            // appears once; with no order given, the list follows whatever order SQLite returns.
            cursor = getAdapter().query(true, TABLE, from, where, null, null, null, null, null);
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

    // public methods

    public boolean exist(String bid) {
        // Checks TABLE, so the same call tests lastpage in LastPageDb and notes in NoteDb.
        if (UserPrefs.isLoginBased()) {
            return hasRows(WhereClauses.bid(UserPrefs.get(CTX), bid));
        } else {
            return hasRows(WhereClauses.bid(bid));
        }
    }

    public boolean exist(String bid, int pageNo) {
        if (UserPrefs.isLoginBased()) {
            return hasRows(WhereClauses.page(UserPrefs.get(CTX), bid, pageNo));
        } else {
            return hasRows(WhereClauses.page(bid, pageNo));
        }
    }

    /**
     * @param bid book ID
     * @return a list of pages actually saved the data
     * */
    public ArrayList<Integer> pages(String bid) {
        if (UserPrefs.isLoginBased()) {
            return queryPageNumbers(WhereClauses.bid(UserPrefs.get(CTX), bid));
        } else {
            return queryPageNumbers(WhereClauses.bid(bid));
        }
    }

    public void delete(String bid) {
        if (UserPrefs.isLoginBased()) {
            deleteWhere(WhereClauses.bid(UserPrefs.get(CTX), bid));
        } else {
            deleteWhere(WhereClauses.bid(bid));
        }
    }

    /**
     * @param allUser indicate if clear records from all users
     */
    public void delete(String bid, boolean allUser) {
        // With allUser set, the clause is built from bid alone even in login-based mode; otherwise
        // delete(bid) picks the clause by login mode.
        if (allUser) {
            deleteWhere(WhereClauses.bid(bid));
        } else {
            delete(bid);
        }
    }

    public void delete(String bid, int pageNo) {
        if (UserPrefs.isLoginBased()) {
            deleteWhere(WhereClauses.page(UserPrefs.get(CTX), bid, pageNo));
        } else {
            deleteWhere(WhereClauses.page(bid, pageNo));
        }
    }

    /**
     * The photograph key includes photo_uri, so removing a single photo needs its URI as well as
     * the page.
     */
    public void delete(String bid, int pageNo, String photoUri) {
        if (UserPrefs.isLoginBased()) {
            deleteWhere(WhereClauses.photo(UserPrefs.get(CTX), bid, pageNo, photoUri));
        } else {
            deleteWhere(WhereClauses.photo(bid, pageNo, photoUri));
        }
    }

    // generic methods
    /**
     * @param where defined condition
     * @return true if at least one row matches
     * */
    protected boolean hasRows(String where) {
        Cursor cursor = null;
        boolean hasRows = false;
        try {
            // A null column list selects every column, but only the row count is used. Any query
            // error gives false, the same result as no match.
            cursor = getAdapter().query(TABLE, null, where, null, null, null, null);
            if (cursor!=null && cursor.getCount() > 0) {
                hasRows = true;
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return hasRows;
    }

    /**
     * @param where   defined condition
     * @param example values to be set
     * @return true if at least one row was updated
     */
    protected boolean updateValues(String where, ContentValues example) {
        boolean success = false;
        try {
            // update returns the number of changed rows, so false means either that no row matched
            // or that the update threw.
            success = getAdapter().update(TABLE, example, where, null) > 0;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }

        return success;
    }

    /**
     * @param where   defined condition
     * @param example data to be saved
     */
    protected void upsertValues(String where, ContentValues example) {
        // Runs hasRows and then an update or insert as separate statements. The insert uses only
        // example, so example must carry the key columns the where clause matched on.
        if (hasRows(where)) {
            updateValues(where, example);
        } else {
            insertValues(example);
        }
    }

    /**
     * @param example data to be saved
     * @return true if the row was inserted
     */
    protected boolean insertValues(ContentValues example) {
        boolean inserted = false;
        try {
            // SQLiteDatabase.insert returns the new row id, or -1 when the row is rejected, for
            // example on a primary key clash; hence the check against -1.
            inserted = getAdapter().insert(TABLE, null, example) > -1;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        return inserted;
    }

    /**
     * @param where criteria for deletion
     */
    protected void deleteWhere(String where)  {
        try {
            // A null where deletes every row of TABLE, and the count of deleted rows is ignored.
            getAdapter().delete(TABLE, where, null);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }
}
