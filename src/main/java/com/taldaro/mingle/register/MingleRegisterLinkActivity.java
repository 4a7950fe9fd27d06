/*
 * Lets the user browse to a page in a WebView and returns its address as the "link" extra with
 * RESULT_OK. The address field and the page stay in step: each page start writes its URL into
 * currentUrl and the field and switches the button to its add label, while focusing or tapping the
 * field switches it to the move label. The button's current label decides what a press does:
 * either load the typed address or return currentUrl. Before returning, an address longer than 100
 * characters is first sent to a URL shortening service.
 */
package com.taldaro.mingle.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.taldaro.device.KeyboardUtils;
import com.taldaro.device.NetworkUtils;
import com.taldaro.travalloon.R;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.wrapper.CrashReporter;
import com.taldaro.wrapper.VolleyRequests;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MingleRegisterLinkActivity extends AppCompatActivity implements View.OnClickListener {

  /**
   * The API key string from resources is appended to this prefix when the request is built.
   */
  private static final String SHORTENER_API_URL
      = "https://www.googleapis.com/urlshortener/v1/url?key=";
  private static final String DEFAULT_URL = "http://www.google.com";
  private static final String LONG_URL_KEY = "longUrl";

  private WebView webView;
  /**
   * The address that will be returned or shortened; page starts and normalizeInputUrl both set it.
   */
  private String currentUrl;

  private EditText urlInput;
  private Button actionButton;

  private class LinkWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // Each new page updates the address and flips the button back to add, so pressing it returns
      // the page now shown.
      currentUrl = url;
      urlInput.setText(url);
      actionButton.setText(R.string.ask_link_add);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      view.loadUrl(url);
      return true;
    }
  }

  private void normalizeInputUrl() {
    StringBuilder builder = new StringBuilder(
        urlInput.getText().toString()
    );
    String lowerUrl = builder.toString().toLowerCase(Locale.US);
    if ( !lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://") ) {
      builder.insert(0, "http://");
    }
    currentUrl = builder.toString();
  }

  private void onActionButtonPressed() {
    String MOVE = getString(R.string.ask_link_move);
    // The button label is the only state deciding between navigating and returning a link.
    if ( actionButton.getText().toString().equals(MOVE) ) {
      loadInputUrl();
    }
    else {
      shortenUrl();
    }
  }

  private void loadInputUrl() {
    normalizeInputUrl();

    urlInput.setText(currentUrl);
    webView.loadUrl(currentUrl);
    KeyboardUtils.close(this, urlInput);
  }

  private void shortenUrl() {
    // Short addresses return immediately; long ones need a connection and show a spinner while the
    // shortener request runs.
    if ( isUrlTooLong() ) {
      if ( NetworkUtils.isConnected(this) ) {
        final String url = String.format("%s%s", SHORTENER_API_URL, getString(R.string.google_app_id));
        final ImmersiveSpinnerDialog dialog = new ImmersiveSpinnerDialog(this);
        dialog.show();
        VolleyRequests.requestWithJSON(
            this,
            1,
            url,
            buildRequestBody(),
            null,
            response -> {
              if ( !TextUtils.isEmpty(response) ) {
                // The short address comes from the response's "id" field, and the spinner is
                // closed after returnLink has been called.
                String shortenUrl = parseShortUrlId(response);
                returnLink(shortenUrl);
                dialog.dismiss();
              }
            },
            error -> {
              // A failed request shows a timeout toast and keeps the screen open with the long
              // address.
              Toast.makeText(
                  getApplicationContext(),
                  R.string.request_timeout_error,
                  Toast.LENGTH_LONG
              ).show();
              dialog.dismiss();
            });
      }
      else {
        Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
      }
    }
    else {
      returnLink(currentUrl);
    }
  }

  @Override
  public void onClick(View v) {
    switch ( v.getId() ) {
      case R.id.btn_ask_link_add:
        onActionButtonPressed();
        break;
      case R.id.edit_ask_link_input:
        urlInput.setSelectAllOnFocus(true);
        actionButton.setText(R.string.ask_link_move);
        break;
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ask_register_link_activity);

    webView = findViewById(R.id.ask_webviewer);
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setSupportZoom(false);
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webView.loadUrl(DEFAULT_URL);

    webView.setWebViewClient(new LinkWebViewClient());

    actionButton = findViewById(R.id.btn_ask_link_add);
    actionButton.setOnClickListener(this);

    urlInput = findViewById(R.id.edit_ask_link_input);
    urlInput.setText(DEFAULT_URL);
    urlInput.setPrivateImeOptions("defaultInputmode=english;");
    urlInput.setOnClickListener(this);
    urlInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          actionButton.setText(R.string.ask_link_move);
        }
      }
    });
    urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Go, search, send and done all load the typed address; true is returned for every action,
        // so other actions are consumed as well.
        switch ( actionId ) {
          case EditorInfo.IME_ACTION_GO:
          case EditorInfo.IME_ACTION_SEARCH:
          case EditorInfo.IME_ACTION_SEND:
          case EditorInfo.IME_ACTION_DONE:
            loadInputUrl();
        }
        return true;
      }
    });

    CrashReporter.init(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    CrashReporter.release(this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back steps through the WebView history first and leaves the screen only when there is no
    // earlier page.
    if ( keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() ) {
      webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private boolean isUrlTooLong() {
    // Strictly more than 100: a 100-character address is returned as is, while a 101-character one
    // is shortened.
    return currentUrl.length() > 100;
  }

  private void returnLink(String url) {
    final Intent intent = new Intent();
    intent.putExtra("link", url);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Nullable
  private String parseShortUrlId(String result) {
    String shortenUrl = null;
    try {
      JSONObject json = new JSONObject(result);
      shortenUrl = json.getString("id");
    }
    catch ( JSONException e ) {
      e.printStackTrace();
    }
    return shortenUrl;
  }

  private JSONObject buildRequestBody() {
    // The body is a single "longUrl" field holding currentUrl.
    JSONObject parameters = new JSONObject();
    try {
      parameters.put(LONG_URL_KEY, currentUrl);
    }
    catch ( JSONException e ) {
      e.printStackTrace();
    }
    return parameters;
  }
}
