/*
 * Builds SQLite WHERE clause strings over columns such as bid, uid, page and note_type by plain
 * string concatenation, with no bind arguments. String values pass through escape and are wrapped
 * in single quotes; int and long values are appended bare, or quoted in some methods. Overloads
 * that take a uid prefix the same condition with uid='...', limiting it to one user.
 */
package com.taldaro.db;

public class WhereClauses {

    /**
     * Doubles every single quote so a value stays inside its SQL literal: O'Brien becomes
     * O''Brien. Null passes through, and concatenation then turns it into the text null, so
     * bid(null) yields bid='null'.
     */
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static String accessCode(String accessCode) {
        return "access_code='" + escape(accessCode) + "'";
    }

    /**
     * answerNote("u1", "b7", 4, 2) gives uid='u1' AND bid='b7' AND page=4 AND answer_note_id=2.
     */
    public static String answerNote(String uid, String bid, int page, int noteId) {
        return "uid='" + escape(uid)
                + "' AND bid='" + escape(bid)
                + "' AND page=" + page
                + " AND answer_note_id=" + noteId;
    }

    public static String answerNote(String bid, int page, int noteId) {
        return "bid='" + escape(bid)
                + "' AND page=" + page
                + " AND answer_note_id=" + noteId;
    }

    public static String bid(String bid) {
        return "bid='" + escape(bid) + "'";
    }

    public static String bid(String uid, String bid) {
        return "uid='" + escape(uid) + "'"
                + " AND bid='" + escape(bid) + "'";
    }

    public static String bookshelf(String uid) {
        return "bookshelf='" + escape(uid) + "'";
    }

    public static String bookshelf(String uid, String bid) {
        return "bookshelf='" + escape(uid) + "'"
                + " AND "
                + "bid='" + escape(bid) + "'";
    }

    public static String contentType(int type) {
        return "type=" + type;
    }

    /**
     * The first argument is matched against the uid column even though it is named productId.
     */
    public static String exercise(String productId, String exerciseId) {
        return "uid='" + escape(productId) + "'"
                + " AND "
                + "exercise_id='" + escape(exerciseId) + "'";
    }

    /**
     * lastUpdated becomes a quoted literal, e.g. timestamp='42'.
     */
    public static String exercise(String productId, String exerciseId, long lastUpdated) {
        return "uid='" + escape(productId) + "'"
                + " AND "
                + "exercise_id='" + escape(exerciseId) + "'"
                + " AND "
                + "timestamp='" + lastUpdated + "'";
    }

    /**
     * type goes into uid and statementType is quoted: exerciseType("quiz", 3) gives uid='quiz' AND
     * statement_type='3'.
     */
    public static String exerciseType(String type, int statementType) {
        return "uid='" + escape(type) + "'"
                + " AND "
                + "statement_type='" + statementType + "'";
    }

    /**
     * activityId is compared against type and bid against id.
     */
    public static String game(String activityId, String bid) {
        return "type='" + escape(activityId) + "'"
                + " AND "
                + "id='" + escape(bid) + "'";
    }

    public static String gameType(String gameAssetType) {
        return "game_asset_type='" + escape(gameAssetType) + "'";
    }

    public static String gameType(String gameAssetType, String gameAssetId) {
        return "game_asset_type='" + escape(gameAssetType) + "'"
                + " AND "
                + "game_asset_id='" + escape(gameAssetId) + "'";
    }

    public static String note(String uid, String bid, long noteId) {
        return "uid='" + escape(uid)
                + "' AND bid='" + escape(bid)
                + "' AND note_id=" + noteId;
    }

    public static String note(String bid, long noteId) {
        return "bid='" + escape(bid)
                + "' AND note_id=" + noteId;
    }

    /**
     * Joins the values with commas for an IN list: {1, 4, 7} gives "1,4,7". A null or empty array
     * gives "", so callers emit note_type IN ().
     */
    public static String noteTypes(int[] types) {
        StringBuilder builder = new StringBuilder();
        if (types != null && types.length > 0) {
            for (int type : types) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(type);
            }
        }
        return builder.toString();
    }

    /**
     * With types {1, 2} and bid b7 this gives bid='b7' AND note_type IN (1,2).
     */
    public static String notes(String bid, int[] noteTypes) {
        return "bid='" + escape(bid) + "'"
                + " AND "
                + "note_type"
                + " IN (" + noteTypes(noteTypes) + ")";
    }

    public static String notes(String uid, String bid, int[] noteTypes) {
        return "uid='" + escape(uid) + "'"
                + " AND "
                + "bid='" + escape(bid) + "'"
                + " AND "
                + "note_type"
                + " IN (" + noteTypes(noteTypes) + ")";
    }

    public static String notes(String uid, String bid, int noteType) {
        return "uid='" + escape(uid) + "'"
                + " AND "
                + "bid='" + escape(bid) + "'"
                + " AND "
                + "note_type=" + noteType;
    }

    /**
     * page is appended bare: page("b7", 5) gives bid='b7' AND page=5.
     */
    public static String page(String bid, int page) {
        return "bid='" + escape(bid)
                + "' AND page=" + page;
    }

    public static String page(String uid, String bid, int page) {
        return "uid='" + escape(uid) + "'"
                + " AND "
                + "bid='" + escape(bid) + "'"
                + " AND "
                + "page=" + page;
    }

    /**
     * Narrowest photo match, requiring user, book, page and URI together.
     */
    public static String photo(String uid, String bid, int page, String photoUri) {
        return "uid='" + escape(uid) + "'"
                + " AND "
                + "bid='" + escape(bid) + "'"
                + " AND "
                + "page=" + page
                + " AND "
                + "photo_uri='" + escape(photoUri) + "'";
    }

    public static String photo(String bid, int page, String photoUri) {
        return "bid='" + escape(bid)
                + "' AND "
                + "page=" + page
                + " AND "
                + "photo_uri='" + escape(photoUri) + "'";
    }

    /**
     * Matches a URI across every user, book and page.
     */
    public static String photo(String photoUri) {
        return "photo_uri='" + escape(photoUri) + "'";
    }

    public static String photo(String userId, String photoUri) {
        return "uid='" + escape(userId) + "'"
                + " AND "
                + "photo_uri='" + escape(photoUri) + "'";
    }

    /**
     * Same pattern as exerciseType plus a product_id match.
     */
    public static String product(String type, String productId, int statementType) {
        return "uid='" + escape(type) + "'"
                + " AND "
                + "product_id='" + escape(productId) + "'"
                + " AND "
                + "statement_type='" + statementType + "'";
    }

    public static String purchase(String purchaseType) {
        return "purchase_type='" + escape(purchaseType) + "'";
    }

    /**
     * The first argument is matched against purchase_type, not a purchase id column.
     */
    public static String purchase(String purchaseId, String bid) {
        return "purchase_type='" + escape(purchaseId) + "'"
                + " AND "
                + "bid='" + escape(bid) + "'";
    }

    public static String quiz(String bid, int page, int index) {
        return "bid='" + escape(bid)
                + "' AND page=" + page
                + " AND quiz_index=" + index;
    }

    public static String quiz(String uid, String bid, int page, int index) {
        return "uid='" + escape(uid) + "'"
                + " AND "
                + "bid='" + escape(bid) + "'"
                + " AND "
                + "page=" + page
                + " AND "
                + "quiz_index=" + index;
    }

    public static String readingLogByBook(String bid) {
        return "bid='" + escape(bid) + "'";
    }

    public static String readingLogByUser(String uid) {
        return "uid='" + escape(uid) + "'";
    }

    /**
     * api_type is compared as a quoted literal, e.g. api_type='2'.
     */
    public static String readingLog(String uid, int type) {
        return "uid='" + escape(uid) + "'"
                + " AND "
                + "api_type='" + type + "'";
    }

    /**
     * Picks out one logged entry by api type, page and read time; type and page are quoted numbers
     * while read_time goes through escape.
     */
    public static String readingLog(int type, int page, String createdAt) {
        return "api_type='" + type + "'"
                + " AND "
                + "page='" + page + "'"
                + " AND "
                + "read_time='" + escape(createdAt) + "'";
    }

    public static String readingLog(String uid, String bid, int type) {
        return "uid='" + escape(uid) + "'"
                + " AND "
                + "bid='" + escape(bid) + "'"
                + " AND "
                + "api_type='" + type + "'";
    }

    public static String readingLog(String uid, String bid) {
        return "uid='" + escape(uid) + "'"
                + " AND "
                + "bid='" + escape(bid) + "'";
    }

    /**
     * Takes no input and always yields expired is not null AND from_code_generator='0': rows with
     * an expiry value that were not flagged as code-generated.
     */
    public static String rentBook() {
        return "expired"
                + " "
                + "is not null"
                + " AND "
                + "from_code_generator"
                + "="
                + "'"
                + 0
                + "'";
    }

    /**
     * The phrase goes through DatabaseSchema.escapeString rather than escape and is wrapped in %
     * wildcards, so it matches anywhere inside note_text; the clause ends in note_text LIKE
     * '%...%'.
     */
    public static String search(String bid, String phrase, int type) {
        return "bid='" + escape(bid)
                + "' AND note_type=" + type
                + " AND note_text LIKE" + " '%" + DatabaseSchema.escapeString(phrase) + "%'";
    }

    public static String search(String uid, String bid, String phrase, int type) {
        return "uid='" + escape(uid) + "'"
                + " AND "
                + "bid='" + escape(bid) + "'"
                + " AND "
                + "note_type=" + type
                + " AND note_text LIKE" + " '%" + DatabaseSchema.escapeString(phrase) + "%'";
    }

    public static String status(int status) {
        return "status=" + status;
    }

    /**
     * status is appended bare: status("u1", 2) gives uid='u1' AND status=2.
     */
    public static String status(String uid, int status) {
        return "uid='" + escape(uid) + "'"
                + " AND "
                + "status="
                + status;
    }

    /**
     * Keeps only notes of the given type whose record_synced flag is 1.
     */
    public static String synced(String uid, String bid, int type) {
        return "uid='" + escape(uid) + "'"
                + " AND "
                + "bid='" + escape(bid) + "'"
                + " AND "
                + "note_type=" + type
                + " AND record_synced=1";
    }

    public static String type(String value) {
        return "type='" + escape(value) + "'";
    }

    public static String user(String uid) {
        return "uid='" + escape(uid) + "'";
    }

    /**
     * This form keeps only synced notes of the type; the forms taking a noteId pick one note by id
     * and type whatever its sync flag.
     */
    public static String voice(String bid, int type) {
        return "bid='" + escape(bid)
                + "' AND note_type=" + type
                + " AND record_synced=1";

    }

    /**
     * Picks one note by id and type, with no record_synced condition.
     */
    public static String voice(String bid, int type, long noteId) {
        return "bid='" + escape(bid)
                + "' AND note_id=" + noteId
                + " AND note_type=" + type;

    }

    public static String voice(String uid, String bid, int type) {
        return "uid='" + escape(uid) + "'"
                + " AND "
                + "bid='" + escape(bid) + "'"
                + " AND "
                + "note_type=" + type
                + " AND record_synced=1";

    }

    /**
     * uid-scoped counterpart of the note-id form above.
     */
    public static String voice(String uid, String bid, int type, long noteId) {
        return "uid='" + escape(uid) + "'"
                + " AND "
                + "bid='" + escape(bid) + "'"
                + " AND "
                + "note_id=" + noteId
                + " AND note_type=" + type;

    }
}
