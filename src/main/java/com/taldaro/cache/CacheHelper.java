/*
 * Keeps string values as files in a subfolder of the app cache directory. Each file is named by
 * the decimal hashCode of its key, so keys with equal hash codes share one file. The TTL variant
 * checks the file's last-modified time before reading through the plain get.
 */
package com.taldaro.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import com.taldaro.device.StorageUtils;

public class CacheHelper {

    /**
     * Milliseconds: DAY is 86,400,000 and WEEK 604,800,000, both within int range and usable as
     * ttl.
     */
    public static final int DAY  = 1000 * 60 * 60 * 24;
    public static final int WEEK = DAY * 7;

    /**
     * Appended straight onto the cache directory string, so that string must already end in a
     * separator.
     */
    private static final String CACHE_FOLDER = "booster" + File.separator;

    public static String get(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        final String folder = StorageUtils.getCacheDirectory(context) + CACHE_FOLDER;
        // The key "abc" maps to file "96354". A negative hash gives a name starting with "-".
        final String filename = String.valueOf(key.hashCode());
        return FileHelper.read(folder + filename);
    }

    public static void set(Context context, String key, String value) {
        if (context == null || key == null) {
            return;
        }
        final String folder = StorageUtils.getCacheDirectory(context) + CACHE_FOLDER;
        final String filename = String.valueOf(key.hashCode());
        // FileHelper.write(String, String) does not create parent folders, so the folder has to
        // exist first.
        FileHelper.createDirectory(folder);
        FileHelper.write(folder + filename, value);
    }

    public static String get(Context context, String key, long ttl) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        final String folder = StorageUtils.getCacheDirectory(context) + CACHE_FOLDER;
        final String filename = String.valueOf(key.hashCode());
        File file = new File(folder + filename);
        if (file.exists()) {
            long modified = file.lastModified();
            long gap = System.currentTimeMillis() - modified;
            // A value written two hours ago (gap 7,200,000) with ttl DAY is returned. A gap equal
            // to ttl counts as expired, and a missing file returns null.
            if (ttl > gap) {
                return get(context, key);
            }
        }
        return null;
    }

}
