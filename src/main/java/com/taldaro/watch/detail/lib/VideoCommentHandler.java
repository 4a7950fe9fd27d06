/*
 * Handler that turns queued messages into like and bookmark requests for a video: what picks the
 * action, arg1 carries the user id and arg2 the target id. A like response is parsed for its
 * count, which is posted on the event bus. A bookmark is sent with no callback, so its response is
 * ignored.
 */
package com.taldaro.watch.detail.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.UserApi;
import com.taldaro.device.NetworkUtils;
import com.taldaro.event.EventBus;
import com.taldaro.m.model.CountHolders;
import com.taldaro.media.ToastHelper;
import com.taldaro.user.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCommentHandler extends Handler {
    public static final int MSG_VIDEO_LIKE = 30000;
    public static final int MSG_VIDEO_BOOKMARK = 30001;

    public static final int SEND_MESSAGE_DELAY = 600;

    private Context context;

    public VideoCommentHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_VIDEO_LIKE:
                likeComment(msg.arg1, msg.arg2);
                break;

            case MSG_VIDEO_BOOKMARK:
                bookmarkComment(msg.arg1, msg.arg2);
                break;
        }
    }

    /**
     * When offline, only a network toast is shown. The URL is built from the value in UserPrefs,
     * while myUserId is passed to the request itself.
     */
    protected void likeComment(int myUserId, int targetId) {
        if (NetworkUtils.isConnected(context)) {
            String url = ApiUrls.Endpoints.VideoEndpoints.like(UserPrefs.get(context), targetId);
            UserApi.request(context, myUserId, url, new ApiRequests.ResponseCallback() {
                @Override
                public void onSuccess(String json) {
                    if (!TextUtils.isEmpty(json)) {
                        int resultCount = parseResultCount(json);
                        EventBus.post(new CountHolders.CountInfo(resultCount));
                    }
                }

                @Override
                public void onError(int statusCode, String errorMessage) {
                }
            });
        } else {
            ToastHelper.networkError(context);
        }
    }

    protected void bookmarkComment(int myUserId, int postId) {
        if (NetworkUtils.isConnected(context)) {
            String url = ApiUrls.Endpoints.VideoEndpoints.bookmark(UserPrefs.get(context), postId);
            UserApi.request(context, myUserId, url, null);
        } else {
            ToastHelper.networkError(context);
        }
    }

    /**
     * Falls back to 0 when the body is not JSON or has no integer results key; for example,
     * {"results":12} gives 12.
     */
    private int parseResultCount(String json) {
        int count = 0;
        try {
            count = new JSONObject(json).getInt("results");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }
}
