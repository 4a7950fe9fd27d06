/*
 * Shows a profile image full screen. The given URL is loaded at once, while a larger version of
 * the same image is fetched in the background. When that fetch succeeds, the larger URL is loaded
 * into the same view. Crash reporting and analytics are started in onCreate and released in
 * onDestroy.
 */
package com.taldaro.profile.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.taldaro.travalloon.R;
import com.taldaro.wrapper.AnalyticsTracker;
import com.taldaro.wrapper.Baskia;
import com.taldaro.wrapper.CrashReporter;
import com.squareup.picasso.Callback;

/**
 * Activity for show preview image.
 */
public class ProfileShowImageActivity extends AppCompatActivity {

    private String imageUrl;
    private ImageView imageView;

    @Override
    public void finish () {
        super.finish ();
        overridePendingTransition (R.anim.step_in, R.anim.slide_out);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.profile_show_image_activity);

        setSupportActionBar ( (Toolbar) findViewById (R.id.toolbar));
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
        // An empty title leaves only the up button in the toolbar.
        setTitle ("");

        imageView = (ImageView) findViewById (R.id.iv_profile_show_image);
        if (getIntent () != null) {
            imageUrl = getIntent ().getStringExtra ("image_url");
            // A missing or empty URL leaves the view blank, and no fetch is made.
            if (!TextUtils.isEmpty (imageUrl)) {
                Baskia.load (this, imageView, imageUrl);
                // Pre-fetch large image
                Baskia.fetch (this, buildOriginUrl (imageUrl), new Callback () {
                    @Override
                    public void onSuccess () {
                        // Show the large image once it has been fetched.
                        Baskia.load (getApplicationContext (), imageView, toOriginalUrl (imageUrl));
                    }

                    @Override
                    public void onError () {

                    }
                });
            }
        }

        CrashReporter.init (this);
        AnalyticsTracker.init (this);
    }

    @Override
    protected void onDestroy () {
        super.onDestroy ();
        CrashReporter.release (this);
        AnalyticsTracker.release (this);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId ()) {
            case android.R.id.home:
                finish ();
                return true;
        }
        return super.onOptionsItemSelected (item);
    }

    /**
     * Gets the origin url of the profile image.
     *
     * @param url the profile image url.
     * @return the origin url.
     */
    static String toOriginalUrl (String url) {
        return buildOriginUrl (url);
    }

    private static String buildOriginUrl (String url) {
        // For graph.facebook.com URLs, "type=large" is replaced with a 600 by 600 size request.
        if (url.contains ("graph.facebook.com")) {
            return url.replace ("type=large", "width=600&height=600");
        } else {
            // Otherwise "_origin" is inserted before the last dot, e.g. ".../photo.jpg" becomes
            // ".../photo_origin.jpg".
            int dotIndex = url.lastIndexOf (".");
            String ext = url.substring (dotIndex);
            return String.format ("%s_origin%s", url.substring (0, dotIndex), ext);
        }
    }
}
