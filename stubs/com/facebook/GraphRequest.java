// Stand-in for the Facebook SDK's com.facebook.GraphRequest: sends the request to the Graph API
// stand-in (internal/FacebookServer) and answers the callback on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.FacebookServer;

import org.json.JSONObject;

import java.util.Iterator;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final boolean post;
    private final JSONObject graphObject;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, boolean post, JSONObject graphObject,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.post = post;
        this.graphObject = graphObject;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", false, null, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject,
            Callback callback) {
        return new GraphRequest(accessToken, graphPath, true, graphObject, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public GraphResponse executeAndWait() {
        JSONObject answer;
        String token = accessToken != null ? accessToken.getToken() : null;
        if (post) {
            Bundle params = new Bundle(parameters);
            if (graphObject != null) {
                for (Iterator<String> keys = graphObject.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.putString(key, String.valueOf(graphObject.opt(key)));
                }
            }
            answer = FacebookServer.post(token, graphPath, params);
        } else {
            // A GET passes on only the fields parameter and drops any others the caller set,
            // whereas the SDK sends every parameter.
            answer = FacebookServer.get(token, graphPath, parameters.getString("fields"));
        }
        JSONObject error = answer.optJSONObject("error");
        if (error != null) {
            return new GraphResponse(null, new FacebookRequestError(error.optInt("code"), error.optString("message")));
        }
        return new GraphResponse(answer, null);
    }

    /**
     * The request runs on the main thread as a posted task, not on a background executor as in the
     * SDK. The callback therefore comes after the current main-thread work finishes.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = executeAndWait();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
