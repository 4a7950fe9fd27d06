/*
 * Hosts a game in a WebView. It loads a content package's index.html from local storage by file
 * URL, and after each finished page load it injects a loader script from the app's assets and
 * points that script at the local engine folder. The content and engine folders come from
 * GameAssets, and the content id comes from the launching intent's "content_id" extra. onDestroy
 * detaches and destroys the WebView.
 */
package com.taldaro.viewer.widget;


import com.taldaro.travalloon.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldaro.download.GameAssets;

public class GameRuntimeActivity extends Activity {

    private static final String INDEX_FILE = "index.html";
    private static final String FILE_SCHEME = "file://";

    private WebView webView;
    private String contentId;
    private String contentUrl;
    private String engineUrl;

    @SuppressLint({"SetJavaScriptEnabled", "SdCardPath"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewer_widget_view);

        contentId = getIntent().getStringExtra("content_id");

        contentUrl = FILE_SCHEME + GameAssets.getAssetDir("content");
        // The trailing slash lets the loader script append engine file names directly to this base
        // URL.
        engineUrl = FILE_SCHEME + GameAssets.getAssetDir("engine") + "/";

        webView = (WebView) findViewById(R.id.widget_view);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);

        // Pages loaded by file URL may read other local files, while universal access stays off;
        // both setters exist only from API 16.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            // Lets game audio and video start without a tap, on API 17 and later.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the page is enabled only for builds flagged debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // Clears the WebView cache, disk files included, before the page is loaded.
        webView.clearCache(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Web database storage goes under the app's private data folder.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, so a page that navigates gets the loader injected
                // again.
                injectEngineLoader();
            }
        });

        webView.loadUrl(contentUrl + "/" + contentId + "/" + INDEX_FILE);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(webView != null){
            // The WebView is removed from its parent before destroy, so the view hierarchy no
            // longer refers to it.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) parent.removeView(webView);
            webView.destroy();
        }
    }

    private void injectEngineLoader(){
        if(webView!=null) {
            // The script element is appended to the page head, and setBaseURL runs only from its
            // onload, after engine_loader.js has defined engineLoader.
            webView.loadUrl(
                    "javascript: (function() {" +
                            "var script = document.createElement('script');" +
                            "script.setAttribute('type', 'text/javascript');" +
                            "script.setAttribute('src', 'file:///android_asset/engine_loader/engine_loader.js');" +
                            "script.onload = function() {" +
                            "  engineLoader.setBaseURL('"+engineUrl+"'); " +
                            "};" +
                            "document.getElementsByTagName('head')[0].appendChild(script);" +
                            "})();");
        }
    }
}
