/*
 * Shows a local HTML widget. The intent's "path" and optional "index" extras give the folder and
 * the start page, which defaults to index.html and is loaded through a file URL. After each page
 * finishes, a script from the app's assets is injected, and bootStrap is called once it loads. A
 * close button, when the layout has one, finishes the activity, and onDestroy detaches and
 * destroys the WebView.
 */
package com.taldaro.viewer.widget;


import com.taldaro.travalloon.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldaro.viewer.BookConfig;

public class WidgetActivity extends Activity implements View.OnClickListener {
    private static final String FILE_SCHEME = "file://";
    private static final String DEFAULT_INDEX = "index.html";

    private WebView webView;
    private String path;
    private String indexFile;

    @Override
    public void onClick(View view) {
        // Clicks from any other view are ignored.
        if (R.id.widget_close == view.getId()) {
            finish();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "SdCardPath"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation is set before super.onCreate and setContentView, ahead of any layout
        // inflation.
        BookConfig.setOrientation(this);

        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.viewer_widget_view);

        path = getIntent().getStringExtra("path");

        indexFile = getIntent().getStringExtra("index");
        // An empty or missing "index" extra falls back to index.html.
        if (TextUtils.isEmpty(indexFile)) {
            indexFile = DEFAULT_INDEX;
        }

        webView = (WebView) findViewById(R.id.widget_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);

        // Pages loaded by file URL may read other local files, while universal access stays off;
        // both setters need API 16.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Here the cache is cleared only on API 19 and later, together with enabling remote
            // debugging for debuggable builds.
            webView.clearCache(true);
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Web database storage is placed in the app's private data folder.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page load, so each page the widget navigates to gets
                // the script again.
                injectMemento();
            }
        });

        webView.loadUrl(FILE_SCHEME + path + indexFile);

        // The listener is set only when a "widget_close" id resource exists and the inflated
        // layout contains that view, so layouts without a close button still work.
        final int widgetCloseId = getResources().getIdentifier("widget_close", "id", getPackageName());
        if (widgetCloseId != 0 && findViewById(R.id.widget_close) != null) {
            findViewById(R.id.widget_close).setOnClickListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            // Removing the WebView from its parent before destroy leaves no view referring to it.
            if (parent != null) parent.removeView(webView);
            webView.destroy();
        }
    }

    private void injectMemento() {
        if (webView != null) {
            // bootStrap is called from the script's onload, so it runs only after memento.js has
            // loaded and defined memento.
            webView.loadUrl(""
                    + "javascript: (function() { "
                    + "var script = document.createElement('script');"
                    + "script.setAttribute('type', 'text/javascript');"
                    + "script.setAttribute('src', 'file:///android_asset/js/memento.js');"
                    + "script.onload = function() { memento.bootStrap(); };"
                    + "document.getElementsByTagName('head')[0].appendChild(script);"
                    + "})()");
        }
    }
}
