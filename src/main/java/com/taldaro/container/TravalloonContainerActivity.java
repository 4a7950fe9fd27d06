/*
 * Abstract base activity. On create it sets the thread policy and starts crash reporting and
 * analytics. It releases those two only when the activity is finishing, not when it is destroyed
 * for recreation. It also gives subclasses checks on launch intents: required extras, a URI
 * scheme, and whether a book is already downloaded.
 */
package com.taldaro.container;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.taldaro.device.NetworkUtils;
import com.taldaro.db.DownloadStore;
import com.taldaro.wrapper.AnalyticsTracker;
import com.taldaro.wrapper.CrashReporter;

public abstract class TravalloonContainerActivity extends AppCompatActivity
{
    protected boolean isValidLaunchIntent(final Intent intent)
    {
        String url = intent.getStringExtra("xmlUrl");
        String bid = intent.getStringExtra("bid");
        // Valid only when both the bid and xmlUrl extras are non-empty and the book is recorded as
        // downloaded. The && short-circuits, so DownloadStore is never queried for a missing bid.
        return areNonEmpty(bid, url) && isBookDownloaded(bid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        NetworkUtils.permitThreadPolicy();
        CrashReporter.init(this);
        AnalyticsTracker.init(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // isFinishing is false for a destroy caused by recreation, such as rotation, so the
        // release is skipped in that case.
        if (isFinishing())
        {
            CrashReporter.release(this);
            AnalyticsTracker.release(this);
        }
    }

    protected boolean areNonEmpty(final String bid, final String xmlUrl)
    {
        return bid != null && bid.length() > 0 && xmlUrl != null && xmlUrl.length() > 0;
    }

    protected boolean hasScheme(final Intent intent, final String scheme)
    {
        // A null intent or a missing data URI gives false. The comparison with the URI's scheme is
        // exact and case-sensitive.
        if (intent != null)
        {
            Uri data = intent.getData();
            if (data != null)
            {
                return scheme.equals(data.getScheme());
            }
        }
        return false;
    }

    protected boolean isBookDownloaded(final String bid)
    {
        return DownloadStore.getInstance(this).isDownloaded(bid);
    }

}
