/*
 * A Handler that turns queued messages into question like and bookmark requests. The what value
 * selects the action, arg1 carries the question id and arg2 carries the like or bookmark value.
 * Both actions check connectivity first and show the network error toast when offline. A like
 * reply is parsed for its results count, which is posted together with the sent like value as a
 * LikeCount event. Bookmark replies and all API errors produce no feedback.
 */
package com.taldaro.mingle.detail.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.m.model.ContentHolders;
import com.taldaro.event.EventBus;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.device.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActionHandler extends Handler {

    /**
     * The two values of what that handleMessage routes; messages with any other value are ignored.
     */
    public static final int MSG_QUESTION_LIKE = 20000;

    public static final int MSG_QUESTION_BOOKMARK = 20001;

    public static final int SEND_MESSAGE_DELAY = 600;

    private Context context;

    public QuestionActionHandler(Context context) {
        this.context = context;
    }

    /**
     * likeVal is posted back alongside the new count, so subscribers receive the value that was
     * sent with the server's total.
     */
    private void likeQuestion(final int questionId, final int likeVal) {
        if (!NetworkUtils.isConnected(context)) {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            return;
        }

        UserApi.requestLikeQuestion(
            context,
            questionId,
            UserPrefs.get(context),
            likeVal,
            new ApiRequests.ResponseCallback() {
                @Override
                public void onSuccess(String contents) {
                    // An empty reply posts no event, leaving any displayed count unchanged.
                    if (!TextUtils.isEmpty(contents)) {
                        int likeCount = parseResultCount(contents);
                        EventBus.post(new ContentHolders.LikeCount(likeVal, likeCount));
                    }
                }

                // API errors are silent here, unlike the offline case, which shows a toast.
                @Override
                public void onError(int apiErrorType, String contents) {
                }
            }
        );
    }

    /**
     * Neither callback posts an event, so the UI gets no confirmation of the bookmark either way.
     */
    private void bookmarkQuestion(final int questionId, final int bookmarkValue) {
        if (!NetworkUtils.isConnected(context)) {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            return;
        }

        // The argument order differs from the like request: the bookmark value comes before the
        // user prefs.
        UserApi.requestBookMarkQuestion(
            context,
            questionId,
            bookmarkValue,
            UserPrefs.get(context),
            new ApiRequests.ResponseCallback() {
                @Override
                public void onSuccess(String contents) {
                }

                @Override
                public void onError(int apiErrorType, String contents) {
                }
            }
        );
    }

    /**
     * Returns 0 when the body is not JSON or lacks an integer results field; for example,
     * {"results":3} gives 3 and {} gives 0.
     */
    private int parseResultCount(String contents) {
        int count = 0;

        try {
            JSONObject jsonObject = new JSONObject(contents);
            count = jsonObject.getInt("results");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    @Override
    public void handleMessage(Message msg) {
        // The same arg1 and arg2 slots mean question id and value for both message types.
        switch (msg.what) {
            case MSG_QUESTION_LIKE:
                likeQuestion(msg.arg1, msg.arg2);
                break;
            case MSG_QUESTION_BOOKMARK:
                bookmarkQuestion(msg.arg1, msg.arg2);
                break;
        }
    }
}
