/*
 * Looks up a YouTube video by id through the YouTube Data API videos endpoint, asking for status
 * and snippet parts. A spinner shows while the request runs, and the result is reported as the id
 * plus the medium thumbnail URL through onVideoParsed.
 */
package com.taldaro.mingle.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.travalloon.R;
import com.taldaro.device.NetworkUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsMingleRegisterVideoActivity extends AppCompatActivity {

    private static final String VIDEOS_URL = "https://www.googleapis.com/youtube/v3/videos?id=";

    /**
     * Created in onCreate. Both show and dismiss check for null, so calls made before onCreate do
     * nothing.
     */
    private ImmersiveSpinnerDialog progressDialog;

    protected abstract void onVideoParsed(String videoId, String thumbnailUrl);

    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ImmersiveSpinnerDialog(this);
    }

    protected void searchVideo(String videoId) {
        // Without a network only a toast appears: no request is sent, and onVideoParsed is not
        // called.
        if (NetworkUtils.isConnected(this)) {
            showProgress();

            String query = getString(R.string.google_app_id);
            String url = String.format("%s%s&part=status,snippet&key=%s", VIDEOS_URL, videoId, query);
            UserApi.request(this, url, new ApiRequests.ResponseCallback() {
                @Override
                public void onError(int error, String body) {
                    ApiRequests.handleRESTError(getApplicationContext(), error);
                    dismissProgress();
                }

                @Override
                public void onSuccess(String response) {
                    // An empty success body skips parsing, so onVideoParsed is not called. Both
                    // callbacks dismiss the spinner either way.
                    if (!TextUtils.isEmpty(response)) {
                        parseVideoResponse(response);
                    }
                    dismissProgress();
                }
            });

        } else {
            Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The finally block means any non-empty response leads to one onVideoParsed call. An unknown
     * id yields empty items and (null, null); a video without a snippet yields its id with a null
     * thumbnail.
     */
    private void parseVideoResponse(String response) {
        String videoId = null;
        String thumbnailUrl = null;
        try {
            JSONObject json = new JSONObject(response);
            JSONArray items = json.getJSONArray("items");

            if (items != null && items.length() > 0) {
                JSONObject video = items.getJSONObject(0);
                videoId = video.getString("id");
                thumbnailUrl = getMediumThumbnailUrl(video.getJSONObject("snippet"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            onVideoParsed(videoId, thumbnailUrl);
        }
    }

    /**
     * Returns null when "thumbnails", "medium" or "url" is missing along the path.
     */
    private String getMediumThumbnailUrl(JSONObject snippet) {
        String url = null;
        try {
            url = snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }
}
