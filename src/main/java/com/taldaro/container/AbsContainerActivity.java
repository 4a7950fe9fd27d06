/*
 * Base activity that starts crash reporting and analytics on creation and releases them only when
 * the activity is really finishing. It also gives subclasses checks on launch intents. An intent
 * passes only with non-empty "bid" and "xmlUrl" extras and a bid that the download store marks as
 * downloaded. A static flag records whether the last instance was destroyed to be recreated rather
 * than finished.
 */
package com.taldaro.container;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.taldaro.db.DownloadStore;
import com.taldaro.device.NetworkUtils;
import com.taldaro.wrapper.AnalyticsTracker;
import com.taldaro.wrapper.CrashReporter;

public abstract class AbsContainerActivity extends AbsPurchaseActivity {
    /**
     * Static, so every instance and subclass shares it; it holds whatever the last onDestroy of
     * any of them wrote.
     */
    private static boolean rotated = false;

    protected boolean isIntentValid(Intent i) {
        String xmlUrl = i.getStringExtra("xmlUrl");
        String bid = i.getStringExtra("bid");
        // The && short-circuits, so the download store is queried only when both extras are
        // present.
        return hasBidAndUrl(bid, xmlUrl) && isBookDownloaded(bid);
    }

    protected boolean isRotated() {
        return rotated;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NetworkUtils.permitThreadPolicy();
        CrashReporter.init(this);
        AnalyticsTracker.init(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroyed without finishing means the activity is being recreated
        rotated = !isFinishing();
        // When the activity is only being recreated, the reporters stay initialized and the new
        // instance's onCreate calls init on them again.
        if (isFinishing()) {
            CrashReporter.release(this);
            AnalyticsTracker.release(this);
        }
    }

    protected boolean hasBidAndUrl(String bid, String url) {
        return (bid != null && bid.length() > 0) && (url != null && url.length() > 0);
    }

    protected boolean hasScheme(Intent intent, String scheme) {
        if (intent != null) {
            Uri uri = intent.getData();
            // The scheme argument must not be null, and the match is case-sensitive because it
            // uses equals.
            return uri != null && scheme.equals(uri.getScheme());
        }

        return false;
    }

    protected boolean isBookDownloaded(String bid) {
        return DownloadStore.getInstance(this).isDownloaded(bid);
    }
}
