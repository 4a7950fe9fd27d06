package com.taldaro.db;

/**
 * Table and column names used in raw SQL and ContentValues. The string values are the stored
 * names, and a constant's name may differ from its value, as with COLUMN_QUIZ_CHECKED
 * ("quiz_result"), COLUMN_SIZE ("total_size") and COLUMN_GAME_ID ("id"). Change a value only
 * together with the schema.
 */
public class DatabaseSchema {

    public static final int ERR = -1;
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
     * Same string as TABLE_BOOKSHELF; one is used as a column name, the other as a table name.
     */
    public static final String COLUMN_BOOKSHELF = "bookshelf";
    public static final String COLUMN_GAME_DEPENDENCIES = "game_dependencies";
    public static final String COLUMN_READ_TIME = "read_time";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_STORAGE = "storage";
    public static final String COLUMN_UPDATED = "updated";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_STAGE = "stage";
    public static final String COLUMN_STATEMENT_TYPE = "statement_type";
    public static final String COLUMN_VERB = "verb";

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
    public static final String TABLE_LRS_STATEMENT = "statement";

    public static final int MAX_INSERT_ROW = 450;

    /**
     * SQL sees apostrophe ( ' ) as Quote. So substitution of quote symbol shall be taken place first.
     */
    public static String escapeString(String value) {
        // Doubles each apostrophe, so it's becomes it''s. The pattern holds no regex
        // metacharacters, so replaceAll matches it literally. A null value is returned unchanged.
        return value != null ? value.replaceAll("'", "''") : value;
    }

    /**
     * Adds quotes without escaping, so pass values through escapeString first:
     * wrap(escapeString("it's")) gives 'it''s'. A null value yields 'null', which is four letters
     * of text, not SQL NULL.
     */
    public static String wrap(String value) {
        return "'" + value + "'";
    }

}
