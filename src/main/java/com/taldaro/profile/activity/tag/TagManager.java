/*
 * Sends requests to the server to follow tags, unfollow a tag, or fetch a user's tag list, and
 * turns each successful reply into a TagEvent posted on the AppEventBus for TagListStore. Each
 * call checks connectivity first and shows a network-error toast when offline. Otherwise it shows
 * an ImmersiveSpinnerDialog, which both callbacks dismiss. get() returns a lazily created shared
 * instance bound to the bus passed on the first call.
 */
package com.taldaro.profile.activity.tag;

import android.content.Context;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ResultParser;
import com.taldaro.api.UserApi;
import com.taldaro.media.ToastHelper;
import com.taldaro.device.NetworkUtils;
import com.taldaro.profile.activity.bus.AppEventBus;
import com.taldaro.view.ImmersiveSpinnerDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagManager {
    private final AppEventBus bus;
    private static TagManager instance;

    public TagManager(AppEventBus bus) {
        this.bus = bus;
    }

    public static TagManager get(AppEventBus bus) {
        if(null == instance) {
            instance = new TagManager(bus);
        }
        return instance;
    }

    /**
     * The TAG_ADD event carries the tags parsed from the server reply, not the tags passed in, so
     * the store adds whatever the server returns.
     */
    public void add(final Context context, String userId, ArrayList<String> tags) {
        if(NetworkUtils.isConnected(context)) {
            final ImmersiveSpinnerDialog loadingDialog = new ImmersiveSpinnerDialog(context);
            loadingDialog.show();

            UserApi.requestTagFollow(context, userId, payloadForTags(tags), new ApiRequests.ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    ArrayList<String> tags = ResultParser.parseTagFollowingList(result);
                    TagEvent event = TagEvent.type(TagConstants.TAG_ADD)
                            .bundle(TagConstants.KEY_TAGS, tags).build();
                    // Otto delivers synchronously, so subscribers run before the spinner is
                    // dismissed.
                    bus.post(event);
                    loadingDialog.dismiss();
                }

                // A failure only dismisses the spinner, with no event posted and nothing shown to
                // the user.
                @Override
                public void onError(int statusCode, String errorMessage) {
                    loadingDialog.dismiss();
                }
            });
        } else {
            ToastHelper.networkError(context);
        }
    }

    /**
     * tag is final so the callback can put it in the TAG_DELETE event as a single string under
     * KEY_TAGS, which removeTag reads with getString.
     */
    public void delete(final Context context, String userId, final String tag) {
        if(NetworkUtils.isConnected(context)) {
            final ImmersiveSpinnerDialog loadingDialog = new ImmersiveSpinnerDialog(context);
            loadingDialog.show();

            UserApi.requestTagUnFollow(context, userId, payloadForTag(tag), new ApiRequests.ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    TagEvent event = TagEvent.type(TagConstants.TAG_DELETE)
                            .bundle(TagConstants.KEY_TAGS, tag).build();
                    bus.post(event);
                    loadingDialog.dismiss();
                }

                @Override
                public void onError(int statusCode, String errorMessage) {
                    loadingDialog.dismiss();
                }
            });
        } else {
            ToastHelper.networkError(context);
        }
    }

    /**
     * TAG_LOAD is appended to the store's list, so TagListStore.init with the right key should
     * come first to drop tags kept for another key.
     */
    public void load(final Context context, String userId) {
        if (NetworkUtils.isConnected(context)) {
            final ImmersiveSpinnerDialog loadingDialog = new ImmersiveSpinnerDialog(context);
            loadingDialog.show();

            UserApi.requestTagFollowingList(context, userId, new ApiRequests.ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    ArrayList<String> list = ResultParser.parseTagFollowingList(result);
                    TagEvent event = TagEvent.type(TagConstants.TAG_LOAD)
                            .bundle(TagConstants.KEY_TAGS, list).build();
                    bus.post(event);
                    loadingDialog.dismiss();
                }

                @Override
                public void onError(int statusCode, String errorMessage) {
                    // status 1011 is not reported as an error
                    if (1011 != statusCode)
                        ApiRequests.handleRESTError(context, statusCode);
                    // The spinner is dismissed whether or not the error was reported.
                    loadingDialog.dismiss();
                }
            });
        } else {
            ToastHelper.networkError(context);
        }
    }

    /**
     * Wraps one tag in a singleton list, so unfollow sends the same shape as follow.
     */
    private JSONObject payloadForTag(String tag) {
        return payloadForTags(Collections.singletonList(tag));
    }

    /**
     * Produces {"tags": [...]}; for example ["x"] gives {"tags":["x"]}. On JSONException the trace
     * is printed and the payload goes out without the tags field.
     */
    private JSONObject payloadForTags(List<String> tags) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("tags", new JSONArray(tags));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }


}
