package com.taldaro.watch.report;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.S3Uploader;
import com.taldaro.api.UserApi;
import com.taldaro.cache.ApiUrls;
import com.taldaro.cache.UrlUtils;
import com.taldaro.device.NetworkUtils;
import com.taldaro.media.InputValidator;
import com.taldaro.media.LoadingDialogs;
import com.taldaro.media.ToastHelper;
import com.taldaro.model.DestinationInfo;
import com.taldaro.model.PlaceLocation;
import com.taldaro.session.LaunchStarter;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.view.TraceCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Contributing a video: a short guide, then the video picked from the device (ReportVideoActivity),
 * the place it shows (a destination search) and its length (DurationDialog). Submitting uploads
 * the file to S3 under UPLOAD_WATCH_REPORT_VIDEO_PATH and registers it with the backend.
 */
public class ReportGuideActivity extends TraceCompatActivity implements View.OnClickListener,
        DestinationPopup.OnDestinationListener {

    private static final int REQ_PICK_VIDEO = 1000;

    private TextView videoView;
    private EditText placeInput;
    private TextView durationView;
    private DestinationPopup destinationPopup;

    private String videoPath;
    private PlaceLocation place;
    private int duration;

    private ProgressDialog uploadDialog;
    private boolean uploadCancelled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_report_guide_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        videoView = (TextView) findViewById(R.id.tv_report_video);
        placeInput = (EditText) findViewById(R.id.edit_report_place);
        durationView = (TextView) findViewById(R.id.tv_report_duration);

        videoView.setOnClickListener(this);
        durationView.setOnClickListener(this);
        findViewById(R.id.tv_report_place_search).setOnClickListener(this);
        findViewById(R.id.tv_report_submit).setOnClickListener(this);

        destinationPopup = new DestinationPopup(this);
        destinationPopup.setOnDestinationListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_report_video:
                startActivityForResult(new Intent(this, ReportVideoActivity.class), REQ_PICK_VIDEO);
                break;
            case R.id.tv_report_place_search:
                searchPlace(placeInput.getText().toString().trim());
                break;
            case R.id.tv_report_duration:
                showDurationDialog();
                break;
            case R.id.tv_report_submit:
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_PICK_VIDEO && resultCode == RESULT_OK && data != null) {
            videoPath = data.getStringExtra("path");
            videoView.setText(UrlUtils.getFilename(videoPath));
        }
    }

    private void searchPlace(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        if (NetworkUtils.isConnected(this)) {
            UserApi.requestDestinations(this, query, new ApiRequests.ResponseCallback() {
                @Override
                public void onSuccess(String json) {
                    if (!isFinishing()) {
                        destinationPopup.setDestinationList(parseDestinations(json));
                        destinationPopup.showAsDropDown(placeInput);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    ApiRequests.handleRESTError(getApplicationContext(), code);
                }
            });
        } else {
            ToastHelper.networkError(this);
        }
    }

    private ArrayList<PlaceLocation> parseDestinations(String json) {
        ArrayList<PlaceLocation> places = new ArrayList<>();
        try {
            JSONArray results = new JSONObject(json).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                places.add(new PlaceLocation(new DestinationInfo(results.getJSONObject(i))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return places;
    }

    @Override
    public void onDestinationSelected(PlaceLocation destination) {
        place = destination;
        placeInput.setText(getString(R.string.destination_search_result, destination.cityName, destination.countryName));
    }

    private void showDurationDialog() {
        final DurationDialog dialog = new DurationDialog(this, duration);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                try {
                    duration = dialog.getPosition();
                } catch (NumberFormatException e) {
                    // an empty field keeps the earlier length
                }
                int seconds = duration / 1000;
                durationView.setText(String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60));
            }
        });
        dialog.show();
    }

    private void submit() {
        if (InputValidator.isBrowsingUser(this)) {
            LaunchStarter.start(this);
        } else if (TextUtils.isEmpty(videoPath) || place == null || duration <= 0) {
            Toast.makeText(this, R.string.watch_report_missing_input, Toast.LENGTH_LONG).show();
        } else if (!NetworkUtils.isConnected(this)) {
            ToastHelper.networkError(this);
        } else {
            upload();
        }
    }

    private void upload() {
        final String extension = ApiUrls.getExtension(videoPath);
        final String fileName = UserPrefs.get(this) + "_" + System.currentTimeMillis() + extension;
        final String contentType = ".3gp".equalsIgnoreCase(extension) ? "video/3gpp" : "video/mp4";
        final String path = videoPath;

        uploadCancelled = false;
        uploadDialog = LoadingDialogs.show(this, R.string.watch_report_uploading, R.string.watch_report_cancel_upload_message, true);
        uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                uploadCancelled = true;
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = S3Uploader.getUploadUrl(ReportGuideActivity.this, S3Uploader.UPLOAD_WATCH_REPORT_VIDEO_PATH,
                        fileName, contentType, null);
                final int code = TextUtils.isEmpty(url) ? 1010
                        : S3Uploader.uploadFileToURL(url, contentType, UrlUtils.getQueryParameter(url, "Cache-Control"), path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onUploaded(code, S3Uploader.UPLOAD_WATCH_REPORT_VIDEO_PATH + fileName);
                    }
                });
            }
        }).start();
    }

    private void onUploaded(int code, String key) {
        if (uploadCancelled || isFinishing()) {
            return;
        }
        if (code != 200) {
            uploadDialog.dismiss();
            Toast.makeText(this, R.string.watch_report_upload_failed, Toast.LENGTH_LONG).show();
            return;
        }

        JSONObject contents = new JSONObject();
        try {
            contents.put("user_id", UserPrefs.get(this));
            contents.put("type", "video");
            contents.put("file", key);
            contents.put("duration", duration);
            contents.put("country_code", place.countryCode);
            contents.put("country_name", place.countryName);
            contents.put("city_name", place.cityName);
            contents.put("lat", place.lat);
            contents.put("lng", place.lng);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UserApi.requestContributeContent(this, contents, new ApiRequests.ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                uploadDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.watch_report_done, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onError(int code, String message) {
                uploadDialog.dismiss();
                ApiRequests.handleRESTError(getApplicationContext(), code);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (destinationPopup.isShowing()) {
            destinationPopup.dismiss();
        }
    }

    @Override
    public String getScreenName() {
        return "Watch-report";
    }
}
