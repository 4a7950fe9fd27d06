/*
 * Activity that shows a web catalog in a WebView and returns a chosen book to its caller. The page
 * is the default url or the "url" extra, loaded in onResume behind a spinner that onPageFinished
 * or onPause dismisses. A link starting with contentInfoPrefix returns the rest of that link as
 * the "url" result, with from_code_generator false, and finishes. The home button finishes with
 * RESULT_CANCELED.
 */
package com.taldaro.read.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.taldaro.travalloon.R;
import com.taldaro.view.ImmersiveSpinnerDialog;

public class OxfordStore extends Activity {

    private Button homeButton;
    private final String storeUrl = "http://admin.bookstore.example/library/catalog";

    private WebView storeView;
    private ImmersiveSpinnerDialog spinnerDialog;

    private final String contentInfoPrefix = "spindlebook://ContentInfo=";

    private String url = "http://admin.bookstore.example/library/catalog";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.oxford_store);

        // Only a non-null "url" extra replaces the default page.
        if (getIntent() != null && getIntent().getStringExtra("url") != null) {
            url = getIntent().getStringExtra("url");
        }

        homeButton = (Button) findViewById(R.id.btn_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        storeView = (WebView) findViewById(R.id.store_view);
        // Fixed 100 percent scale with zoom off; JavaScript is enabled for the catalog page.
        storeView.setInitialScale(100);
        storeView.getSettings().setSupportZoom(false);
        storeView.getSettings().setJavaScriptEnabled(true);

        storeView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // spinnerDialog is created in onResume before loadUrl, so it exists by the time a
                // page finishes.
                spinnerDialog.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                if (url.startsWith(contentInfoPrefix)) {
                    // contentInfoPrefix is 26 characters long, so newUrl is everything after the
                    // prefix.
                    final String newUrl = url.substring(26);

                    Intent data = new Intent();
                    data.putExtra("url", newUrl);
                    data.putExtra("from_code_generator", false);
                    setResult(RESULT_OK, data);
                    finish();
                    // Returning true stops the WebView from loading the custom-scheme link itself.
                    return true;
                }

                // Any other link loads inside the WebView as usual.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new spinner is made and the page reloaded on every resume, so coming back shows the
        // starting page again.
        spinnerDialog = new ImmersiveSpinnerDialog(OxfordStore.this);
        spinnerDialog.show();

        storeView.loadUrl(url);
    }

    @Override
    protected void onPause() {
        if (spinnerDialog != null) {
            spinnerDialog.dismiss();
        }
        super.onPause();
    }
}
