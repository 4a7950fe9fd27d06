/*
 * A Handler that turns queued messages into answer like requests. A message's arg2 carries the
 * answer id, its what value carries the like value sent to the server, and its obj carries the
 * TextView that shows the count. On success, the results count parsed from the JSON reply is
 * posted with that TextView as a GoodCountView event, so a subscriber can update the view. Offline
 * checks and API errors both show the network error toast.
 */
package com.taldaro.mingle.detail.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;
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

public class AnswerLikeHandler extends Handler {

    public static final int MSG_ANSWER_LIKE = 20002;

    /**
     * A public delay constant; this class itself never schedules a message with it.
     */
    public static final int SEND_MESSAGE_DELAY = 600;

    private Context context;

    public AnswerLikeHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages whose obj is not a TextView are dropped silently, and every what value is
        // passed on as the like value.
        if (msg.obj != null && msg.obj instanceof TextView) {
            TextView countView = (TextView) msg.obj;
            sendAnswerLike(msg.arg2, msg.what, countView);
        }
    }

    private void sendAnswerLike(int answerId, int likeVal, final TextView countView) {
        if (!NetworkUtils.isConnected(context)) {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            return;
        }

        UserApi.requestLikeAnswer(
            context,
            answerId,
            UserPrefs.get(context),
            likeVal,
            new ApiRequests.ResponseCallback() {
                @Override
                public void onSuccess(String contents) {
                    // An empty body posts no event, so the view keeps its old count.
                    if (!TextUtils.isEmpty(contents)) {
                        int likeCount = parseResultCount(contents);
                        EventBus.post(new ContentHolders.GoodCountView(countView, likeCount));
                    }
                }

                @Override
                public void onError(int apiErrorType, String contents) {
                    // Every API error shows the network error toast, whatever its type.
                    Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                }
            }
        );
    }

    /**
     * Returns 0 when the body is not JSON or lacks an integer results field, because getInt throws
     * in both cases. For example, {"results":5} gives 5 and {} gives 0.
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

}
