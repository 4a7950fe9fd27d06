package com.taldaro;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.SparseArray;

import com.taldaro.cache.ApiUrls;
import com.taldaro.container.NavConstants;
import com.taldaro.db.Book;
import com.taldaro.device.StorageUtils;

import java.io.File;

/**
 * App version and signing, and the directories that the downloader, the viewer and the share code
 * agree on. Book files live under getBaseDir(storage): a zip book in "<base><bid>", an XML book in
 * "<base><path of its URL before /info>".
 */
public class AppConstants {
    /** Signed with the debug (internal) key: lite viewer, billing logs, internal redeem codes. */
    public static final int SIGNED_DEBUG = 100;
    /** Signed with the release key: analytics on. */
    public static final int SIGNED_RELEASE = 200;

    /** The page image the share screens capture to and send. */
    public static final String SHARE_CAPTURE_FILE = Environment.getExternalStorageDirectory() + File.separator + ".travalloon_capture.jpg";

    private static final SparseArray<String> baseDirs = new SparseArray<>();

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getSignedMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? SIGNED_DEBUG : SIGNED_RELEASE;
    }

    /**
     * Storage root of the books, ending with a separator: 0 the app's files directory, 1 the
     * secondary SD card. The result is kept until invalidateBaseDir.
     */
    public static synchronized String getBaseDir(int storage) {
        String dir = baseDirs.get(storage);
        if (dir == null) {
            if (storage == StorageUtils.EXTERNAL) {
                dir = StorageUtils.getSecondaryStorageDirectory();
            } else {
                dir = StorageUtils.getInternalAppDirectory(LApplication.getInstance());
            }
            if (dir != null && !dir.endsWith(File.separator)) {
                dir += File.separator;
            }
            baseDirs.put(storage, dir);
        }
        return dir;
    }

    /** The SD card can change between downloads, so its directory is looked up again. */
    public static synchronized void invalidateBaseDir(int storage) {
        baseDirs.remove(storage);
    }

    /** Book root, without a trailing separator. */
    public static String getBookDir(int storage, String bid, String xmlUrl) {
        if (Book.isZipFile(xmlUrl)) {
            return getBaseDir(storage) + bid;
        }
        return getBaseDir(storage) + ApiUrls.getDataPath(xmlUrl);
    }

    public static String getBookDir(Book book) {
        return getBookDir(book.STORAGE, book.BID, book.XML_URL);
    }

    /** The first page thumbnail, which the downloader saves under the DRM name. */
    public static String getBookCover(int storage, String bid, String xmlUrl) {
        return getBookDir(storage, bid, xmlUrl) + File.separator + "thumbnail" + File.separator + NavConstants.BOOK_COVER;
    }

    /** Cache directory for temporary files, ending with a separator. */
    public static String getCacheDir() {
        return StorageUtils.getCacheDirectory(LApplication.getInstance());
    }
}
