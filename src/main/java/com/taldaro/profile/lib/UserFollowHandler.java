/*
 * Sends a follow request for a user when a MSG_USER_FOLLOW message is handled, taking the request
 * type from arg1 and the target user id from arg2. On a non-empty reply it reads the following and
 * follower counts from the "results" object and posts them with the followed flag in a FollowInfo
 * event. Errors go to ApiRequests.handleRESTError, and a missing network shows a toast instead.
 * SEND_MESSAGE_DELAY is public for senders and is not read here.
 */
package com.taldaro.profile.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.device.NetworkUtils;
import com.taldaro.event.EventBus;
import com.taldaro.m.model.ProfileHolders;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowHandler extends Handler {

    /**
     * The what code matched in handleMessage; messages with other codes are ignored.
     */
    public static final int MSG_USER_FOLLOW = 10000;
    public static final int SEND_MESSAGE_DELAY = 600;
    private Context context;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs it, so
     * that thread must have a Looper, such as the main thread.
     */
    public UserFollowHandler(Context context){
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case MSG_USER_FOLLOW:
                Object userRelationParameter = msg.obj;
                // arg1 is the request type and arg2 the user id; msg.obj is not passed on.
                requestFollow(msg.arg1, msg.arg2);
                break;
        }
    }

    /**
     * Example: {"results":{"following_count":5}} gives 5. Non-JSON input, or a missing key, throws
     * JSONException, which is caught, leaving 0.
     */
    private int parseFollowingCount(String result){
        int count = 0;
        JSONObject rootJson = null;
        try {
            rootJson = new JSONObject(result);
            JSONObject object = rootJson.getJSONObject("results");
            if(object!=null){
                count = object.getInt("following_count");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Works like parseFollowingCount but reads "follower_count", and also yields 0 on any parse
     * failure.
     */
    private int parseFollowerCount(String result){
        int count = 0;
        JSONObject rootJson = null;
        try {
            rootJson = new JSONObject(result);
            JSONObject object = rootJson.getJSONObject("results");
            if(object!=null){
                count = object.getInt("follower_count");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    protected void requestFollow(final int type, final int userId){
        if(NetworkUtils.isConnected(context)){
            UserApi.requestUserFollow(context, type, UserPrefs.get(context), userId, new ApiRequests.ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    if(!TextUtils.isEmpty(result)){
                        // Only type 1 marks the target as followed (1); every other type reports
                        // 0.
                        int followed = type==1?1:0;
                        int followingCount = parseFollowingCount(result);
                        int followerCount = parseFollowerCount(result);
                        // The user id is sent as a String.
                        EventBus.post(new ProfileHolders.FollowInfo(followingCount, followerCount, followed, String.valueOf(userId)));
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    ApiRequests.handleRESTError(context, code);
                }
            });
        }else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }
}
