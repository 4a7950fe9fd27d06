/*
 * Builds a two-item list dialog for one tag. The first item opens the search result screen for
 * that tag, and the second asks the server to follow the tag. Following checks connectivity and
 * sends a JSON body holding the tag in a one-element tags array. On success it shows a toast
 * naming the tag, and API errors go to the shared REST error handler. The dialog is dismissed
 * after either choice.
 */
package com.taldaro.mingle.detail.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.mingle.search.MingleSearchResultActivity;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.device.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagSelectDialog extends AlertDialog.Builder {

    /**
     * Indexes into the items array built in the constructor; if the items are reordered, these
     * values must change with them.
     */
    private static final int TAG_SEARCH = 0;
    private static final int TAG_FOLLOW = 1;

    private Context context;

    public TagSelectDialog(final Context context, final String tag) {
        super(context);

        this.context = context;

        final CharSequence[] items = {context.getString(R.string.ask_detail_tag_select_item_search),
            this.context.getString(R.string.ask_detail_tag_select_item_follow)};

        setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An index outside both cases leaves the dialog state alone, though a list tap
                // normally closes it anyway.
                switch (which) {
                    case TAG_SEARCH:
                        openTagSearch(tag);
                        dialog.dismiss();
                        break;
                    case TAG_FOLLOW:
                        followTag(tag);
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Starts the search screen from the builder's context, passing the tag as the term and marking
     * the search type as a tag.
     */
    private void openTagSearch(String tag) {
        Intent searchIntent = new Intent(context, MingleSearchResultActivity.class);
        searchIntent.putExtra("search_term", tag);
        searchIntent.putExtra("search_type", "tag");

        context.startActivity(searchIntent);
    }

    /**
     * For the tag "paris" this yields {"tags":["paris"]}; if put throws, the object is returned
     * empty.
     */
    private JSONObject buildTagJson(String tag) {
        JSONObject parameter = new JSONObject();

        ArrayList<String> tags = new ArrayList<>();
        tags.add(tag);

        try {
            parameter.put("tags", new JSONArray(tags));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parameter;
    }

    /**
     * The tag is final so the success callback can put it in the toast.
     */
    private void followTag(final String tag) {
        if (!NetworkUtils.isConnected(context)) {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            return;
        }

        UserApi.requestTagFollow(
            context,
            UserPrefs.get(context),
            buildTagJson(tag),
            new ApiRequests.ResponseCallback() {

                @Override
                public void onSuccess(String contents) {
                    // The tag fills the format argument of the success string resource.
                    Toast.makeText(context, context.getString(R.string.ask_detail_tag_follow_success, tag),
                        Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(int apiErrorType, String contents) {
                    ApiRequests.handleRESTError(context, apiErrorType);
                }

            }
        );
    }

}
