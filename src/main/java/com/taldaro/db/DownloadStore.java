/*
 * Keeps one row per downloaded book in the download table and hands rows back as Book objects, bid
 * lists or bid-keyed maps. Every read goes through a helper that opens a cursor, builds one result
 * per row and closes the cursor in finally. A RuntimeException is printed, and whatever was read
 * before it is returned. When UserPrefs reports login-based mode, most lookups and some updates
 * add the current uid to the where clause; otherwise they match on bid alone. Callers share one
 * instance created lazily by getInstance.
 */
package com.taldaro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taldaro.downloader.DownloadStatus;
import com.taldaro.user.UserPrefs;
import com.taldaro.util.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

@SuppressWarnings("unused")
public class DownloadStore extends SpindleDbHelper {
    /**
     * Volatile so that the double-checked locking in getInstance gives other threads a fully
     * constructed store.
     */
    private static volatile DownloadStore instance;

    /**
     * Sort keys accepted by getOrderBy and select(int).
     */
    public final static int SORT_BY_DATE = 0;
    public final static int SORT_BY_NAME = 1;
    public final static int SORT_BY_LAST = 2;

    private DownloadStore(Context context) {
        super(context);
        this.CTX = context;
        TABLE = "download";
    }

    /**
     * Every Book-building query asks for this same column list, so a column added here reaches all
     * of them.
     */
    private String[] columns() {
        String[] columns = new String[]{"type", "uid", "bid", "status", "title", "author",
                "isbn", "book_cover", "version", "xml", "file_list", "total_size", "downloaded",
                "storage", "created", "modified", "expired", "updated", "lastread", "access_code",
                "from_code_generator"};
        return columns;
    }

    /**
     * Distinct query with a caller-chosen ORDER BY; a null where clause selects every row. If a
     * RuntimeException hits midway, the books already built stay in the returned list.
     */
    private ArrayList<Book> queryOrdered(String whereClause, String orderBy) {
        ArrayList<Book> books = new ArrayList<Book>();
        Cursor cursor = null;
        try {
            cursor = getAdapter().query(true, "download", columns(), whereClause, null,
                    null, null, orderBy, null);
            while (cursor != null && cursor.moveToNext()) {
                Book book = new Book(cursor);
                books.add(book);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return books;
    }

    /**
     * Same as queryOrdered but with no ORDER BY, so the row order is whatever SQLite returns.
     */
    private ArrayList<Book> queryWhere(String whereClause) {
        ArrayList<Book> books = new ArrayList<Book>();
        Cursor cursor = null;
        try {
            cursor = getAdapter().query(true, "download", columns(), whereClause, null,
                    null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                Book book = new Book(cursor);
                books.add(book);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return books;
    }

    /**
     * Non-distinct query that walks every matching row and keeps only the last one, so with
     * several matches the result is the final row read. Returns null when nothing matches or the
     * query throws.
     */
    private Book queryFirst(String whereClause) {
        Book target = null;
        Cursor cursor = null;
        try {
            cursor = getAdapter().query("download", columns(), whereClause, null,
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                Book book = new Book(cursor);
                target = book;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return target;
    }

    /**
     * Non-distinct, unordered counterpart of queryWhere, so duplicate rows are kept.
     */
    private ArrayList<Book> queryList(String whereClause) {
        ArrayList<Book> books = new ArrayList<Book>();
        Cursor cursor = null;
        try {
            cursor = getAdapter().query("download", columns(), whereClause, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                Book book = new Book(cursor);
                books.add(book);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return books;
    }

    /**
     * Distinct over the bid column alone, so each book id appears once even if several rows share
     * it.
     */
    private ArrayList<String> queryBookIds(String whereClause) {
        ArrayList<String> bookIds = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = getAdapter().query(true, "download", new String[]{"bid"},
                    whereClause, null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String bookId = cursor.getString(0);
                bookIds.add(bookId);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return bookIds;
    }

    /**
     * The Context from the first call is stored; later calls ignore their argument.
     */
    public static DownloadStore getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadStore.class) {
                if (instance == null) {
                    instance = new DownloadStore(context);
                }
            }
        }
        return instance;
    }

    public ArrayList<Book> all() {
        // Returns every row regardless of uid, newest created first.
        return queryOrdered(null, getOrderBy(SORT_BY_DATE));
    }

    public Book get(String bid) {
        // In login-based mode the lookup is limited to the current uid's row; otherwise any row
        // with this bid matches.
        if (UserPrefs.isLoginBased()) {
            return queryFirst(WhereClauses.bid(UserPrefs.get(CTX), bid));
        } else {
            return queryFirst(WhereClauses.bid(bid));
        }
    }

    public ArrayList<Book> getBooksByAccessCode(String accessCode) {
        return queryList(WhereClauses.accessCode(accessCode));
    }

    /**
     * Matches on bid alone in both modes, so it can return a row stored under another uid.
     */
    public Book getOther(String bid) {
        return queryFirst(WhereClauses.bid(bid));
    }

    public ArrayList<Book> getOthers(String bid) {
        return queryList(WhereClauses.bid(bid));
    }

    public ArrayList<Book> getRentBooks() {
        return queryList(WhereClauses.rentBook());
    }

    /**
     * Defaults to CANDIDATE when no row has this bid. It matches on bid alone, so the stored uid
     * does not matter.
     */
    public DownloadStatus getStatus(String bid) {
        DownloadStatus status = DownloadStatus.CANDIDATE;
        Book book = queryFirst(WhereClauses.bid(bid));
        if (book != null) {
            status = DownloadStatus.get(book.STATUS);
        }
        return status;
    }

    public void insert(Book book) {
        // The duplicate check passes the current uid, which isDownloaded(uid, bid) uses only in
        // login-based mode. An existing row for the book blocks the insert, and nothing is written
        // or reported.
        if (!isDownloaded(UserPrefs.get(CTX), book.BID)) {
            ContentValues values = book.toContentValue();
            // The uid column is filled from UserPrefs only in login-based mode, which keeps the
            // row visible to the uid-scoped queries.
            if (UserPrefs.isLoginBased()) {
                values.put("uid", UserPrefs.get(CTX));
            } else {
                values.put("uid", "");
            }
            insertValues(values);
        }
    }

    /**
     * Ignores login mode: true if any row, under any uid, has this bid.
     */
    public boolean isDownloaded(String bid) {
        return hasRows(WhereClauses.bid(bid));
    }

    /**
     * Keyed by bid; if two rows share a bid, the one read later replaces the earlier one in the
     * map.
     */
    public Map<String, Book> map() {
        if (UserPrefs.isLoginBased()) {
            return mapBooks(WhereClauses.user(UserPrefs.get(CTX)));
        } else {
            return mapBooks(null);
        }
    }

    /**
     * Distinct query with an optional where clause. A runtime error leaves the map holding the
     * entries read before it.
     */
    public Map<String, Book> mapBooks(String whereClause) {
        Map<String, Book> map = new HashMap<String, Book>();
        Cursor cursor = null;
        try {
            cursor = getAdapter().query(true, "download", columns(), whereClause, null,
                    null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                Book book = new Book(cursor);
                map.put(book.BID, book);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return map;
    }

    /**
     * Returns the current user's book ids in login-based mode, or those of all rows otherwise.
     */
    public ArrayList<String> select() {
        if (UserPrefs.isLoginBased()) {
            return queryBookIds(WhereClauses.user(UserPrefs.get(CTX)));
        } else {
            return queryBookIds(null);
        }
    }

    /**
     * Like the progress, list, size and status updates, it filters on bid only, so in login-based
     * mode every uid's row for this book changes. modified is stamped with the current epoch
     * milliseconds.
     */
    public void updateBookCover(String bid, String bookCover) {
        ContentValues values = new ContentValues();
        values.put("modified", System.currentTimeMillis());
        values.put("book_cover", bookCover);
        updateValues(WhereClauses.bid(bid), values);
    }

    /**
     * from_code_generator is stored as 1 or 0; modified is not touched here.
     */
    public void updateBookInfo(String bid, String expired, String accessCode, boolean fromCodeGenerator) {
        ContentValues values = new ContentValues();
        String whereClause;
        if (UserPrefs.isLoginBased()) {
            whereClause = WhereClauses.bid(UserPrefs.get(CTX), bid);
        } else {
            whereClause = WhereClauses.bid(bid);
        }
        values.put("expired", expired);
        values.put("access_code", accessCode);
        values.put("from_code_generator", fromCodeGenerator ? 1 : 0);
        updateValues(whereClause, values);
    }

    public void updateExpired(String bid, String expired) {
        ContentValues values = new ContentValues();
        String whereClause;
        if (UserPrefs.isLoginBased()) {
            whereClause = WhereClauses.bid(UserPrefs.get(CTX), bid);
        } else {
            whereClause = WhereClauses.bid(bid);
        }
        values.put("expired", expired);
        updateValues(whereClause, values);
    }

    /**
     * lastread gets epoch milliseconds, which SORT_BY_LAST orders descending.
     */
    public void updateLastRead(String bid) {
        ContentValues values = new ContentValues();
        String whereClause;
        if (UserPrefs.isLoginBased()) {
            whereClause = WhereClauses.bid(UserPrefs.get(CTX), bid);
        } else {
            whereClause = WhereClauses.bid(bid);
        }
        values.put("lastread", System.currentTimeMillis());
        updateValues(whereClause, values);
    }

    /**
     * ListUtils.serialize flattens the queue into a single column value.
     */
    public void updateList(String bid, Queue<String> list) {
        ContentValues values = new ContentValues();
        values.put("modified", System.currentTimeMillis());
        values.put("file_list", ListUtils.serialize(list));
        updateValues(WhereClauses.bid(bid), values);
    }

    public void updateProgress(String bid, long downloaded) {
        ContentValues values = new ContentValues();
        values.put("modified", System.currentTimeMillis());
        values.put("downloaded", downloaded);
        updateValues(WhereClauses.bid(bid), values);
    }

    /**
     * Returns the inherited updateValues result; the status is written as status.get().
     */
    public boolean updateStatus(String bid, DownloadStatus status) {
        ContentValues values = new ContentValues();
        values.put("status", status.get());
        values.put("modified", System.currentTimeMillis());
        return updateValues(WhereClauses.bid(bid), values);
    }

    public void updateTotalSize(String bid, long totalSize) {
        ContentValues values = new ContentValues();
        values.put("modified", System.currentTimeMillis());
        values.put("total_size", totalSize);
        updateValues(WhereClauses.bid(bid), values);
    }

    public void updateXMLPath(String bid, String xml) {
        ContentValues values = new ContentValues();
        String whereClause;
        if (UserPrefs.isLoginBased()) {
            whereClause = WhereClauses.bid(UserPrefs.get(CTX), bid);
        } else {
            whereClause = WhereClauses.bid(bid);
        }
        values.put("xml", xml);
        updateValues(whereClause, values);
    }

    /**
     * In non-login mode the uid is ignored, and any row with the bid counts.
     */
    public boolean isDownloaded(String uid, String bid) {
        if (UserPrefs.isLoginBased()) {
            return hasRows(WhereClauses.bid(uid, bid));
        }
        return hasRows(WhereClauses.bid(bid));
    }

    /**
     * Unknown sortBy values fall back to title order through getOrderBy.
     */
    public ArrayList<Book> select(int sortBy) {
        if (UserPrefs.isLoginBased()) {
            return queryOrdered(WhereClauses.user(UserPrefs.get(CTX)), getOrderBy(sortBy));
        } else {
            return queryOrdered(null, getOrderBy(sortBy));
        }
    }

    /**
     * Writes the file list and the byte count in one update, so both change together.
     */
    public void updateProgress(String bid, Queue<String> list, long downloaded) {
        ContentValues values = new ContentValues();
        values.put("modified", System.currentTimeMillis());
        values.put("file_list", ListUtils.serialize(list));
        values.put("downloaded", downloaded);
        updateValues(WhereClauses.bid(bid), values);
    }

    /**
     * Unordered; the result is limited to the current uid only in login-based mode.
     */
    public ArrayList<Book> select(DownloadStatus status) {
        if (UserPrefs.isLoginBased()) {
            return queryWhere(WhereClauses.status(UserPrefs.get(CTX), status.get()));
        } else {
            return queryWhere(WhereClauses.status(status.get()));
        }
    }

    /**
     * Maps a sort key to an ORDER BY fragment. For example, 2 gives "lastread DESC", and an
     * unknown value such as 7 falls to the default and gives "title ASC", the same as
     * SORT_BY_NAME.
     */
    public static String getOrderBy(int sortBy) {
        String orderBy;
        switch (sortBy) {
            case SORT_BY_DATE:
                orderBy = "created DESC";
                break;
            case SORT_BY_NAME:
                orderBy = "title ASC";
                break;
            case SORT_BY_LAST:
                orderBy = "lastread DESC";
                break;
            default:
                orderBy = "title ASC";
                break;
        }
        return orderBy;
    }
}
