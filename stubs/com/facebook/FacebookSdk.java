// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: no Facebook service can be reached here;
// sign-in, Graph requests and sharing are answered by the stand-ins in this package (see
// internal/FacebookServer).
package com.facebook;

import android.annotation.SuppressLint;
import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {
    @SuppressLint("StaticFieldLeak")
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The running application (the one given to sdkInitialize when the process has none). */
    public static synchronized Context getApplicationContext() {
        Context current = ActivityThread.currentApplication();
        return current != null ? current : applicationContext;
    }
}
