// Stand-in for the old Facebook SDK's com.facebook.android.AsyncFacebookRunner: runs the session's
// log-out on a worker thread (ending the token with the Facebook server stand-in) and reports "true".
package com.facebook.android;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    public void logout(Context context, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                facebook.logout();
                listener.onComplete("true", null);
            }
        }.start();
    }
}
