/*
 * Base for list adapters that mark destinations as visited or not visited. addHaveBeen and
 * removeHaveBeen check connectivity, then call the API with the destination id and the device
 * language. On success they pass the parsed visited count and level title to the subclass through
 * updateHaveBeenView. They then follow or unfollow a hashtag built from the destination name with
 * its spaces removed. When offline, a long toast is shown, no request is sent, and the subclass is
 * never called back.
 */
package com.taldaro.dashboard.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.HaveBeenParser;
import com.taldaro.api.UserApi;
import com.taldaro.device.NetworkUtils;
import com.taldaro.model.Destination;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHavebeenAdapter extends BaseAdapter {
    /**
     * The ihavebeen value that means visited; isHaveBeen treats every other value as not visited.
     */
    public final static int I_HAVE_BEEN = 1;
    private Context context;

    public BaseHavebeenAdapter(Context context) {
        this.context = context;
    }

    /**
     * The server reply on success is ignored; only errors reach the shared REST error handler.
     */
    private void followTag(String tag) {
        if (NetworkUtils.isConnected(context)) {
            UserApi.requestTagFollow(context, UserPrefs.get(context), buildTagPayload(tag), new ApiRequests.ResponseCallback() {
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onError(int errCode, String errMessage) {
                    ApiRequests.handleRESTError(context, errCode);
                }
            });
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    private void unfollowTag(String tag) {
        if (NetworkUtils.isConnected(context)) {

            UserApi.requestTagUnFollow(context, UserPrefs.get(context), buildTagPayload(tag), new ApiRequests.ResponseCallback() {
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onError(int errCode, String errMessage) {
                    ApiRequests.handleRESTError(context, errCode);
                }
            });
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * holder is the label the user tapped; it is passed through so the subclass can update that
     * same view.
     */
    protected void removeHaveBeen(final TextView holder, final Destination destination, final int position) {
        if (NetworkUtils.isConnected(context)) {

            UserApi.removeHaveBeenCity(context, UserPrefs.get(context), destination.id, Locale.getDefault().getLanguage(), new ApiRequests.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    updateHaveBeenView(
                            holder,
                            position,
                            HaveBeenParser.parseHaveBeenDestinationCount(response),
                            HaveBeenParser.parseHaveBeenLevelTitle(response),
                            false);
                    // The tag is removed only after the view is updated. For example, "New York"
                    // becomes "NewYork", which is sent as "#NewYork".
                    unfollowTag(destination.dest_name.replace(" ", ""));
                }

                @Override
                public void onError(int errCode, String errMessage) {
                    ApiRequests.handleRESTError(context, errCode);
                }
            });
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    protected void addHaveBeen(final TextView holder, final Destination destination, final int position) {
        if (NetworkUtils.isConnected(context)) {
            UserApi.addHaveBeenCity(context, UserPrefs.get(context), destination.id, Locale.getDefault().getLanguage(), new ApiRequests.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // The visited flag is passed as true here, and as false in removeHaveBeen, so
                    // the subclass learns the new state rather than reading it back.
                    updateHaveBeenView(
                            holder,
                            position,
                            HaveBeenParser.parseHaveBeenDestinationCount(response),
                            HaveBeenParser.parseHaveBeenLevelTitle(response),
                            true);
                    followTag(destination.dest_name.replace(" ", ""));
                }

                @Override
                public void onError(int errCode, String errMessage) {
                    ApiRequests.handleRESTError(context, errCode);
                }
            });
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds {"tags":["#Name"]} with a single entry. A JSONException is only logged, and the
     * object is returned without tags.
     */
    private JSONObject buildTagPayload(String tag) {
        JSONObject params = new JSONObject();
        ArrayList<String> list = new ArrayList<>();
        list.add(String.format("#%s", tag));
        try {
            params.put("tags", new JSONArray(list));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    protected boolean isHaveBeen(int ihavebeen) {
        return ihavebeen == I_HAVE_BEEN;
    }

    /**
     * Called only after a successful add or remove, with the parsed count, the level title and the
     * new state.
     */
    protected abstract void updateHaveBeenView(TextView holder, int position, int count, String levelTitle, boolean isHaveBeen);

    /**
     * Returns false for both null and "".
     */
    protected boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }
}
