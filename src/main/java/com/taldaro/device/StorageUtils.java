package com.taldaro.device;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.taldaro.LApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;

public class StorageUtils {
    public static final int INTERNAL = 0;
    public static final int EXTERNAL = 1;

    /**
     * Index into getExternalFilesDirs. Index 0 is primary storage.
     */
    public static final int SECONDARY_STORAGE = 1;

    /**
     * Get first secondary SD card
     *
     * @param context context
     * @return Secondary SD card path
     */
    private static String getSecondaryStorageFromFilesDirs(Context context) {
        String sd = null;

        final File[] fileDirs = androidx.core.content.ContextCompat.getExternalFilesDirs(context, null);

        // Index 1 is read only after the mount check has seen more than one entry.
        if (isSecondaryStorageMounted(context)) {
            // Use only first secondary SD card
            sd = fileDirs[SECONDARY_STORAGE].getAbsolutePath() + File.separator;
        }

        return sd;
    }

    /**
     * Get removable SD card path
     *
     * @param context context
     * @return Removable SD card path
     */
    private static String getRemovableStorageDirectory(Context context) {
        final File storage = new File("/storage");
        final File[] fileList = storage.listFiles();

        String sd = null;

        // On Android 5.0 and higher
        if (fileList != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (File file : fileList) {
                try {
                    // Paths that are not on a known storage volume throw IllegalArgumentException
                    // and are skipped. The first removable entry wins.
                    if (Environment.isExternalStorageRemovable(file)) {
                        // The app path is built by convention and is not checked for existence.
                        sd = file.getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files/";
                        break;
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

        return sd;
    }

    /**
     * Checking secondary storage state
     *
     * @param context context
     * @return true if secondary storage is mounted
     */
    private static boolean isSecondaryStorageMounted(Context context) {
        boolean mounted = false;

        final File[] fileDirs = androidx.core.content.ContextCompat.getExternalFilesDirs(context, null);

        if (fileDirs.length > 1) {
            // getExternalFilesDirs gives null for a volume that is currently unavailable, hence
            // the null check.
            final File secondaryStorage = fileDirs[SECONDARY_STORAGE];

            if (secondaryStorage != null && androidx.core.os.EnvironmentCompat.getStorageState(secondaryStorage).equals(Environment.MEDIA_MOUNTED)) {
                if (!androidx.core.os.EnvironmentCompat.getStorageState(secondaryStorage).equals(Environment.MEDIA_UNMOUNTED)) {
                    mounted = true;
                }
            }
        }

        return mounted;
    }

    /**
     * Returns the path where the cache is stored.
     */
    public static String getCacheDirectory(final Context context) {
        // With no external cache dir, string concatenation gives "null/".
        return context.getApplicationContext().getExternalCacheDir() + File.separator;
    }

    /**
     * Returns the app's directory on the external storage.
     */
    public static String getExternalAppDirectory(final Context context) {
        return getExternalStorageDirectory() + File.separator + context.getPackageName() + File.separator;
    }

    public static String getExternalStorageDirectory() {
        String lines = null;

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        Process process = null;

        // Get a list of all mount points
        try {
            // Scans the output of the mount command and returns column 1 of the first matching
            // line. Returns null when nothing matches or reading fails.
            process = Runtime.getRuntime().exec("mount");
            is = process.getInputStream();
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);

            String line;

            // Read every line
            while ((line = br.readLine()) != null) {
                // Skip secure and asec mounts, take the mount point of the first fat volume
                if (!line.contains("secure") && !line.contains("asec")) {
                    if (line.contains("fat")) {
                        final String[] columns = line.split(" ");

                        if (columns != null && columns.length > 1) {
                            lines = columns[1];
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // closeQuietly ignores null and close errors, so this is safe after a partial setup.
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(isr);
            IOUtils.closeQuietly(br);
            if (process != null) {
                process.destroy();
            }
        }

        return lines;
    }

    public static String getInternalAppDirectory(final Context context) {
        return context.getApplicationContext().getExternalFilesDir(null) + File.separator;
    }

    public static long getInternalStorageSize() {
        // Free bytes on the data partition, not its total size.
        return Environment.getDataDirectory().getFreeSpace();
    }

    /**
     * Get first secondary SD card
     *
     * @return Secondary SD card path
     */
    public static String getSecondaryStorageDirectory() {
        // Uses the application singleton, so no Context argument is needed.
        final LApplication app = LApplication.getInstance();
        final Context context = app.getApplicationContext();

        return getSecondaryStorageDirectory(context);
    }

    /**
     * Returns -1 if no secondary storage directory is found.
     */
    public static long getSecondaryStorageSize() {
        final String sd = getSecondaryStorageDirectory();

        // Usable bytes on that path, or -1 when no path is found.
        return !TextUtils.isEmpty(sd) ? new File(sd).getUsableSpace() : -1;
    }

    public static boolean isExternalStorageMounted() {
        final String sd = getExternalStorageDirectory();

        // A null or non-existent path counts as not mounted.
        return (sd != null) && (new File(sd).exists());
    }

    /**
     * Determines whether secondary SD card is available or not.
     *
     * @param context context
     * @return true if secondary SD card is available, otherwise false.
     */
    public static boolean isSecondaryStorageAvailable(Context context) {
        return isSecondaryStorageMounted(context);
    }

    /**
     * Get secondary SD card
     *
     * @param context context
     * @return Secondary SD card path
     */
    public static String getSecondaryStorageDirectory(Context context) {
        String sd = getSecondaryStorageFromFilesDirs(context);

        // Falls back to scanning /storage when the files-dirs lookup yields nothing.
        if (TextUtils.isEmpty(sd)) {
            sd = getRemovableStorageDirectory(context);
        }

        return sd;
    }
}
