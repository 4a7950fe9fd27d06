package com.taldaro;

import android.app.Application;

/**
 * Application base that keeps the running instance, for code that has no Context at hand
 * (StorageUtils, AppConstants).
 */
public class LApplication extends Application {
    private static LApplication instance;

    public LApplication() {
        instance = this;
    }

    public static LApplication getInstance() {
        return instance;
    }
}
