// Stand-in for the old Facebook SDK's com.facebook.android.Facebook: a session (token and expiry)
// signed in through the sign-in screen stand-in (com.facebook.FacebookActivity, opened for a result by
// authorize and read back by authorizeCallback), and Graph requests answered by the Facebook server
// stand-in (com.facebook.internal.FacebookServer) as the JSON text the Graph API sends.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookServer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;

public class Facebook {
    public static final String TOKEN = "access_token";
    public static final String EXPIRES = "expires_in";

    private static final int DEFAULT_AUTH_ACTIVITY_CODE = 32665;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String appId;
    private String accessToken;
    private long accessExpires;
    private DialogListener authListener;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        authListener = listener;
        activity.startActivityForResult(FacebookActivity.newIntent(activity, Arrays.asList(permissions)),
                DEFAULT_AUTH_ACTIVITY_CODE);
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (requestCode != DEFAULT_AUTH_ACTIVITY_CODE || authListener == null) {
            return;
        }
        DialogListener listener = authListener;
        authListener = null;
        // Any non-OK result counts as a cancel here. The old SDK reported RESULT_CANCELED that
        // carried error data through onError instead.
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return;
        }
        AccessToken token = FacebookActivity.getAccessToken(data);
        if (token == null) {
            listener.onError(new DialogError("The sign-in gave no access token."));
            return;
        }
        accessToken = token.getToken();
        accessExpires = token.getExpires().getTime();
        Bundle values = new Bundle();
        values.putString(TOKEN, accessToken);
        values.putString(EXPIRES, String.valueOf((accessExpires - System.currentTimeMillis()) / 1000));
        listener.onComplete(values);
    }

    public String request(String graphPath) throws MalformedURLException, IOException {
        return FacebookServer.get(accessToken, graphPath, null).toString();
    }

    public String request(String graphPath, Bundle params, String httpMethod)
            throws MalformedURLException, IOException {
        if ("POST".equals(httpMethod)) {
            return FacebookServer.post(accessToken, graphPath, params).toString();
        }
        // A GET passes on only the fields parameter, whereas the old SDK sent every parameter.
        return FacebookServer.get(accessToken, graphPath, params.getString("fields")).toString();
    }

    void logout() {
        FacebookServer.expire(accessToken);
        accessToken = null;
        accessExpires = 0;
    }
}
