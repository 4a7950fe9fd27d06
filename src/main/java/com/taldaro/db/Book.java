/*
 * Maps one book row between an Android SQLite Cursor and ContentValues, covering metadata,
 * download progress and the queue of files still to fetch. The Cursor constructor reads columns by
 * name and derives KEY from BID and isZipFile from XML_URL. toContentValue writes most fields back
 * and stamps fresh times. equals and hashCode rest on BID alone, so two instances loaded
 * separately compare equal when they share a BID.
 */
package com.taldaro.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.taldaro.downloader.DownloadStatus;
import com.taldaro.util.ListUtils;

import java.util.Locale;
import java.util.Queue;

public class Book {

    public static final String EXTENSION_ZIP = ".zip";

    public static final int S_TYPE = 0;

    public static final int E_TYPE = 1;

    public static final int N_TYPE = 2;

    public static final int C_TYPE = 3;

    public static final int V_TYPE = 4;

    public static final int G_TYPE = 5;

    public int TYPE;

    public int STATUS;

    public String UID;

    public String BID;

    public int KEY;

    public String TITLE;

    public String AUTHOR;

    public String ISBN;

    public int VERSION;

    public String XML_URL;

    public String BOOK_COVER;

    public long TOTAL_SIZE;

    public long DOWNLOADED_SIZE;

    public int STORAGE;

    public long LASTREAD;

    public long CREATED;

    public long MODIFIED;

    public String EXPIRED;

    public String UPDATED;

    public String ACCESS_CODE;

    public boolean isFromCodeGenerator;

    public Queue<String> DOWNLOAD_LIST;

    public boolean isZipFile;

    public Book() {}

    /**
     * Returns true only for a non-empty url ending in .zip in any case: "files/Book.ZIP"
     * lowercases to "files/book.zip" and matches, while null or "" returns false before any
     * lowercasing. Locale.US keeps the lowercasing independent of the device locale.
     */
    public static boolean isZipFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return url.toLowerCase(Locale.US).endsWith(EXTENSION_ZIP);
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object != null && object instanceof Book) {
            Book book = (Book) object;
            result = BID.equals(book.BID);
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Hashes BID only, matching equals; a null BID hashes to 0.
        return BID != null ? BID.hashCode() : 0;
    }

    /**
     * Builds the row for an insert or update. uid, lastread, KEY and isZipFile are not written.
     * created and modified both get the current time on every call, so an update with these values
     * also replaces the stored creation time. The file queue is stored as one string via
     * ListUtils.serialize.
     */
    public ContentValues toContentValue() {
        ContentValues values = new ContentValues();
        values.put("type", TYPE);
        values.put("bid", BID);
        values.put("status", STATUS);
        values.put("title", TITLE);
        values.put("author", AUTHOR);
        values.put("isbn", ISBN);
        values.put("xml", XML_URL);
        values.put("book_cover", BOOK_COVER);
        values.put("total_size", TOTAL_SIZE);
        values.put("downloaded", DOWNLOADED_SIZE);
        values.put("storage", STORAGE);
        values.put("file_list", ListUtils.serialize(DOWNLOAD_LIST));
        values.put("version", VERSION);
        values.put("expired", EXPIRED);
        values.put("updated", UPDATED);
        values.put("access_code", ACCESS_CODE);
        values.put("from_code_generator", isFromCodeGenerator);
        values.put("created", System.currentTimeMillis());
        values.put("modified", System.currentTimeMillis());
        return values;
    }

    /**
     * A null cursor leaves every field at its Java default; otherwise the cursor must already be
     * positioned on a row.
     */
    public Book(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        TYPE = cursor.getInt(cursor.getColumnIndex("type"));
        STATUS = cursor.getInt(cursor.getColumnIndex("status"));
        UID = cursor.getString(cursor.getColumnIndex("uid"));
        BID = cursor.getString(cursor.getColumnIndex("bid"));
        // KEY is derived from BID rather than read from a column, so it equals hashCode() for the
        // same BID.
        KEY = BID.hashCode();
        TITLE = cursor.getString(cursor.getColumnIndex("title"));
        AUTHOR = cursor.getString(cursor.getColumnIndex("author"));
        ISBN = cursor.getString(cursor.getColumnIndex("isbn"));
        XML_URL = cursor.getString(cursor.getColumnIndex("xml"));
        BOOK_COVER = cursor.getString(cursor.getColumnIndex("book_cover"));
        TOTAL_SIZE = cursor.getLong(cursor.getColumnIndex("total_size"));
        DOWNLOADED_SIZE = cursor.getLong(cursor.getColumnIndex("downloaded"));
        STORAGE = cursor.getInt(cursor.getColumnIndex("storage"));
        LASTREAD = cursor.getLong(cursor.getColumnIndex("lastread"));
        CREATED = cursor.getLong(cursor.getColumnIndex("created"));
        MODIFIED = cursor.getLong(cursor.getColumnIndex("modified"));
        EXPIRED = cursor.getString(cursor.getColumnIndex("expired"));
        UPDATED = cursor.getString(cursor.getColumnIndex("updated"));
        ACCESS_CODE = cursor.getString(cursor.getColumnIndex("access_code"));
        isFromCodeGenerator = cursor.getInt(
                cursor.getColumnIndex("from_code_generator")) != 0;
        // The file queue is loaded only while the download is unfinished; when STATUS equals
        // DownloadStatus.DONE, DOWNLOAD_LIST stays null.
        if (!DownloadStatus.DONE.equal(STATUS)) {
            DOWNLOAD_LIST = ListUtils.deserialize(cursor.getString(
                    cursor.getColumnIndex("file_list")));
        }
        // getColumnIndex returns -1 for an absent column, so cursors without version leave VERSION
        // at 0 instead of reading a bad index.
        if (cursor.getColumnIndex("version") > -1) {
            VERSION = cursor.getInt(cursor.getColumnIndex("version"));
        }

        // Recomputed from XML_URL on every load rather than stored.
        isZipFile = isZipFile(XML_URL);
    }
}
