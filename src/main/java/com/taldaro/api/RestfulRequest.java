/*
 * Runs one backend call built through RequestBuilder, whose exe passes its fields to request.
 * request checks connectivity and shows a spinner unless asked to be silent. It then hands the URL
 * to UserApi.request with a callback that forwards the result to the listener and dismisses the
 * spinner.
 */
package com.taldaro.api;

import android.app.Activity;
import android.content.Context;

import com.taldaro.media.ToastHelper;
import com.taldaro.device.NetworkUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;

public class RestfulRequest {
    static void request(Context context, String url, RestfulListener restful, boolean silently) {
        // When offline, a toast is shown and the method returns, so neither listener method is
        // ever called.
        if (!NetworkUtils.isConnected(context)) {
            ToastHelper.networkError(context);
            return;
        }

        // The dialog is created even when silent, so the callbacks check isShowing before
        // dismissing it.
        ImmersiveSpinnerDialog spinner = new ImmersiveSpinnerDialog(context);
        if (!silently) {
            spinner.show();
        }

        UserApi.request(context, url, new ApiRequests.ResponseCallback() {
            @Override
            public void onError(int code, String errorMsg) {
                boolean isDone = false;
                // A finishing Activity gets no callback; a context that is not an Activity always
                // gets one.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    isDone = activity.isFinishing();
                }

                if (restful != null && !isDone) {
                    restful.onError(code, errorMsg);
                }
                // The spinner is dismissed after the listener has run, whether or not the listener
                // was called.
                if (spinner != null && spinner.isShowing()) {
                    spinner.dismiss();
                }
            }

            @Override
            public void onSuccess(String response) {
                boolean isDone = false;
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    isDone = activity.isFinishing();
                }

                if (restful != null && !isDone) {
                    restful.onSuccess(response);
                }
                if (spinner != null && spinner.isShowing()) {
                    spinner.dismiss();
                }
            }
        });
    }

    public static class RequestBuilder {
        public Context context;
        public String url;
        public RestfulListener restful;
        public boolean silently = false;

        /**
         * Reads the fields as they are at this moment, so with and load need to have been called
         * first; silently defaults to false.
         */
        public void exe() {
            RestfulRequest.request(context, url, restful, silently);
        }

        public RequestBuilder listen(RestfulListener restful) {
            this.restful = restful;
            return this;
        }

        public RequestBuilder load(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder silently(boolean silently) {
            this.silently = silently;
            return this;
        }

        public RequestBuilder with(Context context) {
            this.context = context;
            return this;
        }
    }
}
