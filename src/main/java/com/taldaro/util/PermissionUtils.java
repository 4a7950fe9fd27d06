/*
 * Checks whether a runtime permission is granted and holds request codes and permission strings
 * for audio recording, external storage writing and fine location.
 */
package com.taldaro.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static final int REQ_RECORDING_AUDIO = 5000;
    public static final int REQ_WRITE_EXTERNAL_STORAGE = 4000;
    public static final int REQ_ACCESS_LOCATION = 6000;
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";

    public static boolean hasPermission(Context context, String permission) {
        // Before API 23 permissions are granted at install time, so the check returns true without
        // asking the system.
        return Build.VERSION.SDK_INT < 23 || (ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED);
    }
}
