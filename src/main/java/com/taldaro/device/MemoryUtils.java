/*
 * Reports the per-app heap limit, in megabytes, that the system grants when a large heap is
 * requested.
 */
package com.taldaro.device;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {
    public static final int LARGE_MEMORY_SIZE = 256;

    public static int getMemorySize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        return am.getLargeMemoryClass();
    }
}
