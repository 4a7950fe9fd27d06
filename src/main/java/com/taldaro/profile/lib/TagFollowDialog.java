/*
 * Asks whether to submit or discard pending followed tags when leaving the tag screen. Submit
 * sends the tags to the server while a spinner shows. On a non-empty reply it returns the server's
 * tag list to the caller as a "tags" extra with RESULT_OK and finishes. Discard finishes without
 * setting a result. Without a network connection only a toast appears and the activity stays open.
 */
package com.taldaro.profile.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ResultParser;
import com.taldaro.api.UserApi;
import com.taldaro.device.NetworkUtils;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.view.ImmersiveSpinnerDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagFollowDialog extends AlertDialog.Builder {

    /**
     * context must be an Activity, because both the discard button and returnTags cast it.
     */
    public TagFollowDialog(final Context context, final ArrayList<String> tags) {
        super(context);
        setCancelable(true);
        setMessage(context.getString(R.string.tag_following_add_back_button));
        setPositiveButton(context.getResources().getString(R.string.ask_register_submit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitTags(context, tags);
            }
        });
        setNegativeButton(context.getResources().getString(R.string.ask_register_discard), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }
        });
    }

    protected void submitTags(final Context context, final ArrayList<String> tags) {
        if (NetworkUtils.isConnected(context)) {
            // The spinner is dismissed in both callbacks, so it stays up for exactly the length of
            // the request.
            final ImmersiveSpinnerDialog spinnerDialog = new ImmersiveSpinnerDialog(context);
            spinnerDialog.show();
            UserApi.requestTagFollow(context, UserPrefs.get(context), buildRequestBody(tags), new ApiRequests.ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    // An empty reply skips returnTags: the spinner closes but the activity stays
                    // open.
                    if (!TextUtils.isEmpty(result)) {
                        // This local list shadows the tags parameter; the caller receives the
                        // server's parsed list, not the tags that were sent.
                        ArrayList<String> tags = ResultParser.parseTagFollowingList(result);
                        returnTags((Activity) context, tags);
                    }
                    spinnerDialog.dismiss();
                }

                @Override
                public void onError(int code, String msg) {
                    // On error the activity remains open, so the user can try again.
                    ApiRequests.handleRESTError(context, code);
                    spinnerDialog.dismiss();
                }
            });
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Example: tags "#a" and "#b" produce {"tags":["#a","#b"]}. If put throws, the exception is
     * only printed and the object is returned without the key.
     */
    private JSONObject buildRequestBody(ArrayList<String> tags) {
        JSONObject json = new JSONObject();
        JSONArray tagArray = new JSONArray(tags);
        try {
            json.put("tags", tagArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The result uses the same "tags" extra key as TagFollowingAddActivity's submit button, so the
     * caller reads one key on either path.
     */
    private void returnTags(Activity activity, ArrayList<String> tags) {
        Intent result = new Intent();
        result.putExtra("tags", tags);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
