/*
 * Store classes such as AnsweredQuizStore and BookmarkStore pass these TABLE_ and COLUMN_
 * constants into ContentValues and queries. Every DDL string uses CREATE TABLE IF NOT EXISTS, so
 * running it against an existing table leaves the table and its rows alone. Most per-user tables
 * begin with a nullable uid inside their primary key, which the stores fill only in login-based
 * mode. All three static helpers take an open SQLiteDatabase and catch SQLException themselves.
 */
package com.taldaro.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.taldaro.downloader.DownloadStatus;

/**
 * Table and column names used in raw SQL and ContentValues. The string values are the stored
 * names, and a constant's name may differ from its value, as with COLUMN_QUIZ_CHECKED
 * ("quiz_result"), COLUMN_SIZE ("total_size") and COLUMN_GAME_ID ("id"). Change a value only
 * together with the schema.
 *
 * Also the DDL for the local SQLite tables, plus helpers that run single statements and log
 * failures instead of throwing.
 */
public class DatabaseSchema {

    /**
     * Equals the -1 that SQLiteDatabase.insert returns on failure, so a returned row id can be
     * compared with it.
     */
    public static final int ERR = -1;
    /**
     * One name can serve several tables. For example, bid appears in bookshelf, purchase, games,
     * lastpage, notes, bookmarked, drawing, photograph, answered, statement, readinglog and
     * download.
     */
    public static final String COLUMN_BID = "bid";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_API_TYPE = "api_type";
    public static final String COLUMN_AUTHOR = "author";
    public static final String COLUMN_CREATED = "created";
    public static final String COLUMN_MODIFIED = "modified";
    public static final String COLUMN_BOOK_COVER = "book_cover";
    public static final String COLUMN_ISBN = "isbn";
    public static final String COLUMN_LASTREAD = "lastread";
    public static final String COLUMN_FILE_LIST = "file_list";
    public static final String COLUMN_EXPIRED = "expired";
    public static final String COLUMN_PAGE = "page";
    public static final String COLUMN_SIZE = "total_size";
    public static final String COLUMN_PHOTO_URI = "photo_uri";
    public static final String COLUMN_DOWNLOADED = "downloaded";
    public static final String COLUMN_PURCHASE_TYPE = "purchase_type";
    public static final String COLUMN_FROM_CODE_GENERATOR = "from_code_generator";
    public static final String COLUMN_PRODUCT_ID = "product_id";
    public static final String COLUMN_VERSION = "version";
    public static final String COLUMN_ACCESS_CODE = "access_code";
    public static final String COLUMN_EXERCISE_REVEALED = "exercise_revealed";
    public static final String COLUMN_EXERCISE_SUBMITTED = "exercise_submitted";
    public static final String COLUMN_EXERCISE_SCORE = "exercise_score";
    public static final String COLUMN_EXERCISE_STATE = "exercise_state";
    public static final String COLUMN_ASSIGNMENT_ID = "assignment_id";
    public static final String COLUMN_GAME_ASSET_ID = "game_asset_id";
    public static final String COLUMN_GAME_ASSET_TYPE = "game_asset_type";
    public static final String COLUMN_GAME_ASSET_VERSION = "game_asset_version";
    public static final String COLUMN_DURATION = "duration";
    public static final String COLUMN_ORGANIZATION_ID = "organization_id";
    public static final String COLUMN_RECORD_PATH = "record_path";
    public static final String COLUMN_RECORD_SYNCED = "record_synced";
    public static final String COLUMN_NOTE_ID = "note_id";
    public static final String COLUMN_ANSWER_NOTE_ID = "answer_note_id";
    public static final String COLUMN_EXERCISE_ID = "exercise_id";
    public static final String COLUMN_QUIZ_INDEX = "quiz_index";
    public static final String COLUMN_QUIZ_ANSWER = "quiz_answer";
    /**
     * answered.quiz_result is declared INTEGER NOT NULL DEFAULT 0, so the checked state is held as
     * a number.
     */
    public static final String COLUMN_QUIZ_CHECKED = "quiz_result";
    public static final String COLUMN_NOTE_X = "pos_x";
    public static final String COLUMN_NOTE_Y = "pos_y";
    public static final String COLUMN_NOTE_W = "size_w";
    public static final String COLUMN_NOTE_H = "size_h";
    public static final String COLUMN_NOTE_TEXT = "note_text";
    public static final String COLUMN_NOTE_COLOR = "note_color";
    public static final String COLUMN_NOTE_TYPE = "note_type";
    public static final String COLUMN_XML = "xml";

    public static final String COLUMN_TIMESTAMP = "timestamp";
    /**
     * Same string as TABLE_BOOKSHELF. It is also the first key column of that table.
     */
    public static final String COLUMN_BOOKSHELF = "bookshelf";
    public static final String COLUMN_GAME_DEPENDENCIES = "game_dependencies";
    public static final String COLUMN_READ_TIME = "read_time";
    public static final String COLUMN_TYPE = "type";
    /**
     * uid is nullable in most tables but is NOT NULL DEFAULT '' in gradebook and
     * gradebook_statement. SQLite treats each NULL in a non-INTEGER primary key as distinct, so
     * rows written without uid do not conflict on that part of the key.
     */
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_STORAGE = "storage";
    public static final String COLUMN_UPDATED = "updated";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_STAGE = "stage";
    public static final String COLUMN_STATEMENT_TYPE = "statement_type";
    public static final String COLUMN_VERB = "verb";

    /**
     * Only the games table has this plain id column, where it is part of the (bid, type, id) key.
     */
    public static final String COLUMN_GAME_ID = "id";

    public static final String TABLE_BOOKSHELF = "bookshelf";
    public static final String TABLE_BOOKMARK = "bookmarked";
    public static final String TABLE_LASTPAGE = "lastpage";
    public static final String TABLE_NOTES = "notes";
    public static final String TABLE_DRAWING = "drawing";
    public static final String TABLE_PHOTOGRAPH = "photograph";
    public static final String TABLE_ANSWERED = "answered";
    public static final String TABLE_PURCHASE = "purchase";
    public static final String TABLE_DOWNLOAD = "download";
    public static final String TABLE_READINGLOG = "readinglog";
    public static final String TABLE_GRADEBOOK = "gradebook";
    public static final String TABLE_GRADEBOOK_STATEMENT = "gradebook_statement";
    public static final String TABLE_GAME_ASSET = "game_asset";
    public static final String TABLE_GAMES = "games";
    /**
     * The table name is statement, not lrs, so raw SQL must use the value rather than the
     * constant's name.
     */
    public static final String TABLE_LRS_STATEMENT = "statement";

    public static final int MAX_INSERT_ROW = 450;

    /**
     * SQL sees apostrophe ( ' ) as Quote. So substitution of quote symbol shall be taken place first.
     */
    public static String escapeString(String value) {
        // Doubles each apostrophe, so it's becomes it''s. A null input is returned as null.
        return value != null ? value.replaceAll("'", "''") : value;
    }

    public static String wrap(String value) {
        // Adds quotes only, with no escaping. wrap(escapeString("it's")) yields 'it''s', while
        // wrap(null) yields 'null' through string concatenation.
        return "'" + value + "'";
    }

    /**
     * The composite key lets one bid sit on several bookshelves, but each shelf holds it only
     * once.
     */
    public static final String BOOKSHELF = " CREATE TABLE IF NOT EXISTS bookshelf ( " +
            "\tbookshelf TEXT DEFAULT NULL, " +
            "   bid TEXT NOT NULL, " +
            "\tPRIMARY KEY (bookshelf,bid)  ) ";

    /**
     * The key (purchase_type, bid) allows one row per purchase type for each bid.
     */
    public static final String PURCHASE = " CREATE TABLE IF NOT EXISTS purchase ( " +
            "\tpurchase_type TEXT DEFAULT NULL, " +
            "   bid TEXT NOT NULL, " +
            "\tPRIMARY KEY (purchase_type,bid)  ) ";

    /**
     * Every column is NOT NULL with a default, so a row inserted with only bid still satisfies the
     * (bid, type, id) key with empty strings. version starts at 1.
     */
    public static final String GAMES = " CREATE TABLE IF NOT EXISTS games ( " +
            "   bid TEXT NOT NULL DEFAULT '', " +
            "\ttype TEXT NOT NULL DEFAULT '', " +
            "\tid TEXT NOT NULL DEFAULT '', " +
            "\tversion INTEGER NOT NULL DEFAULT 1, " +
            "   PRIMARY KEY (bid,type,id)  ) ";

    /**
     * Assets are unique by type and id alone. game_dependencies is the one nullable column.
     */
    public static final String GAME_ASSET = " CREATE TABLE IF NOT EXISTS game_asset ( " +
            "   game_asset_type TEXT NOT NULL DEFAULT '', " +
            "\tgame_asset_id TEXT NOT NULL DEFAULT '', " +
            "\tgame_asset_version INTEGER NOT NULL DEFAULT 0, " +
            "\tgame_dependencies TEXT, " +
            "   PRIMARY KEY (game_asset_type,game_asset_id)  ) ";

    /**
     * The key (uid, bid) keeps one row per user and unit, and page defaults to 0.
     */
    public static final String LASTPAGE = " CREATE TABLE IF NOT EXISTS lastpage ( " +
            "\tuid TEXT DEFAULT NULL, " +
            "   bid TEXT NOT NULL, " +
            "\tpage INTEGER NOT NULL DEFAULT 0," +
            "\tPRIMARY KEY (uid,bid)  ) ";

    /**
     * note_id is unique per uid and bid, not per page, so two pages of one unit cannot reuse a
     * note_id.
     */
    public static final String NOTES = " CREATE TABLE IF NOT EXISTS notes ( " +
            "\tuid TEXT DEFAULT NULL, " +
            "   bid TEXT NOT NULL, " +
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
            "\trecord_synced INTEGER NOT NULL DEFAULT 0," +
            "\tnote_color INTEGER, " +
            "   PRIMARY KEY (uid,bid, note_id)  ) ";

    /**
     * page is part of the key, so inserting the same (uid, bid, page) twice conflicts, while
     * different pages of one unit are separate rows.
     */
    public static final String BOOKMARK = " CREATE TABLE IF NOT EXISTS bookmarked ( " +
            "\tuid TEXT DEFAULT NULL, " +
            "   bid TEXT NOT NULL, " +
            "\tpage INTEGER NOT NULL, " +
            "   PRIMARY KEY (uid, bid, page)  ) ";

    /**
     * Same key shape as bookmarked: one row per user, unit and page.
     */
    public static final String DRAWING = " CREATE TABLE IF NOT EXISTS drawing ( " +
            "\tuid TEXT DEFAULT NULL, " +
            "   bid TEXT NOT NULL, " +
            "\tpage INTEGER NOT NULL, " +
            "   PRIMARY KEY (uid, bid, page)  ) ";

    /**
     * Keyed by photo_uri rather than page, so one page can hold many photos, but one uri appears
     * once per user and unit.
     */
    public static final String PHOTO = " CREATE TABLE IF NOT EXISTS photograph ( " +
            "\tuid TEXT DEFAULT NULL, " +
            "   bid TEXT NOT NULL, " +
            "\tpage INTEGER NOT NULL, " +
            "\tphoto_uri TEXT NOT NULL DEFAULT '', " +
            "   PRIMARY KEY (uid, bid, photo_uri)  ) ";

    /**
     * The key columns are the four fields AnsweredQuizStore filters on: uid, bid, page and
     * quiz_index.
     */
    public static final String ANSWERS = " CREATE TABLE IF NOT EXISTS answered ( " +
            "\tuid TEXT DEFAULT NULL, " +
            "   bid TEXT NOT NULL DEFAULT '', " +
            "\tpage INTEGER NOT NULL DEFAULT 0, " +
            "\tquiz_index INTEGER NOT NULL DEFAULT 0, " +
            "\tquiz_answer TEXT NOT NULL DEFAULT '', " +
            "\tquiz_result INTEGER NOT NULL DEFAULT 0, " +
            "   PRIMARY KEY (uid, bid, page, quiz_index)  ) ";

    /**
     * One state row per user and exercise. uid defaults to '' here, not NULL.
     */
    public static final String GRADEBOOK = " CREATE TABLE IF NOT EXISTS gradebook ( " +
            "\tuid TEXT NOT NULL DEFAULT '', " +
            "\texercise_id TEXT NOT NULL DEFAULT '', " +
            "\texercise_state INTEGER NOT NULL DEFAULT 0, " +
            "\texercise_submitted INTEGER NOT NULL DEFAULT 0, " +
            "\texercise_revealed INTEGER NOT NULL DEFAULT 0, " +
            "\tPRIMARY KEY (uid, exercise_id)  ) ";

    /**
     * Each submission adds a row keyed by uid, timestamp and exercise_id, so the same exercise can
     * hold many timestamped statements.
     */
    public static final String GRADEBOOK_STATEMENT = " CREATE TABLE IF NOT EXISTS gradebook_statement ( " +
            "\tuid TEXT NOT NULL DEFAULT '', " +
            "\ttimestamp INTEGER NOT NULL DEFAULT 0, " +
            "\tstatement_type INTEGER NOT NULL DEFAULT 0, " +
            "   product_id TEXT NOT NULL DEFAULT '', " +
            "\texercise_id TEXT NOT NULL DEFAULT '', " +
            "\texercise_score INTEGER NOT NULL DEFAULT 0, " +
            "\texercise_revealed INTEGER NOT NULL DEFAULT 0, " +
            "\torganization_id TEXT DEFAULT NULL, " +
            "\tassignment_id TEXT DEFAULT NULL, " +
            "\tPRIMARY KEY (uid, timestamp, exercise_id)  ) ";

    /**
     * The key is timestamp alone, so two statements with the same timestamp conflict even when uid
     * or bid differ.
     */
    public static final String LRS = " CREATE TABLE IF NOT EXISTS statement ( " +
            "\tuid TEXT DEFAULT NULL, " +
            "   bid TEXT NOT NULL DEFAULT '', " +
            "\tpage INTEGER NOT NULL DEFAULT 0, " +
            "\ttimestamp INTEGER NOT NULL DEFAULT 0, " +
            "\tverb TEXT NOT NULL DEFAULT '', " +
            "   PRIMARY KEY (timestamp)  ) ";

    /**
     * The key (api_type, page, read_time) leaves out uid and bid, so two log entries match on
     * those three values alone.
     */
    public static final String READINGLOG = " CREATE TABLE IF NOT EXISTS readinglog ( " +
            "\tuid TEXT DEFAULT NULL, " +
            "   bid TEXT NOT NULL, " +
            "\tapi_type INTEGER DEFAULT 0, " +
            "\tstage INTEGER DEFAULT 0, " +
            "\tpage INTEGER NOT NULL, " +
            "\tduration INTEGER NOT NULL DEFAULT 0, " +
            "\tread_time TEXT NOT NULL, " +
            "\tPRIMARY KEY (api_type, page, read_time)  ) ";

    /**
     * The status default is read from DownloadStatus.REQUEST.get() when this class loads and is
     * joined into the SQL text. Changing that enum value changes the default only for tables
     * created afterwards.
     */
    public static final String DOWNLOAD = " CREATE TABLE IF NOT EXISTS download ( " +
            "\tuid TEXT DEFAULT NULL, " +
            "\tbid TEXT NOT NULL, " +
            "   type INTEGER DEFAULT 0, " +
            "\tstatus INTEGER NOT NULL DEFAULT " + DownloadStatus.REQUEST.get() + ", " +
            "\ttitle TEXT NOT NULL DEFAULT 'No Title', " +
            "\tauthor TEXT NOT NULL DEFAULT 'No Author', " +
            "\tbook_cover TEXT DEFAULT NULL, " +
            "\taccess_code TEXT DEFAULT NULL, " +
            "\tisbn TEXT DEFAULT NULL, " +
            "\texpired TEXT DEFAULT NULL, " +
            "\tupdated TEXT DEFAULT NULL, " +
            "\tlastread INTEGER DEFAULT 0, " +
            "\tversion INTEGER DEFAULT -1, " +
            "\txml TEXT NOT NULL DEFAULT '', " +
            "   file_list TEXT NOT NULL DEFAULT '', " +
            "\tstorage\tINTEGER NOT NULL DEFAULT 0, " +
            "\ttotal_size\tINTEGER NOT NULL DEFAULT 0, " +
            "\tdownloaded INTEGER NOT NULL DEFAULT 0, " +
            "\tcreated INTEGER NOT NULL DEFAULT 0, " +
            "\tmodified INTEGER NOT NULL DEFAULT 0, " +
            "\tfrom_code_generator INTEGER DEFAULT 0, " +
            "\tPRIMARY KEY (uid,bid)  ) ";

    /**
     * Runs one statement through execSQL. A failure is printed and not thrown, so a caller running
     * several statements carries on past a failing one.
     */
    public static void createTable(SQLiteDatabase db, String query) {
        try {
            db.execSQL(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, addColumn(db, "notes", "note_color", "INTEGER") runs ALTER TABLE notes ADD
     * COLUMN note_color INTEGER. SQLite rejects a column that already exists, and that error is
     * swallowed, so repeating the call does no harm.
     */
    public static void addColumn(SQLiteDatabase db, String table_name,
                          String column_name, String column_type) {
        try {
            db.execSQL("ALTER TABLE " + table_name
                    + " ADD COLUMN " + column_name + " " + column_type);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no IF EXISTS, so dropping a missing table raises SQLException, which is printed and
     * swallowed.
     */
    public static void dropTable(SQLiteDatabase db, String table_name) {
        try {
            db.execSQL("DROP TABLE " + table_name + ";");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
