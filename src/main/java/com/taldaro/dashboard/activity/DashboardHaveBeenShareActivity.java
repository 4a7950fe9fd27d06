/*
 * Fetches the cities the user has been to and turns them into a collage image plus a share text.
 * The server reply goes through onSuccess to onCitiesReady. onCitiesReady sets the text at once,
 * then builds the collage on a background task: it loads one photo per cell, crops the cells and
 * writes the collage to the file that createImageFile gave. When the task ends, the collage is
 * shown, and the share button sends that file and the text through the system chooser.
 */
package com.taldaro.dashboard.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.HaveBeenParser;
import com.taldaro.api.RestfulListener;
import com.taldaro.model.Destination;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.util.ShareUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Makes a collage of the visited cities' photos, saves it to the album and shares it with a text.
 */
public class DashboardHaveBeenShareActivity extends AbsDashboardHaveBeenShareActivity implements RestfulListener {
    /**
     * Side in pixels of each square collage cell; photos are resized and center-cropped to it, and
     * missing photos are drawn at this size.
     */
    private static final int CELL_SIZE = 300;

    private ImageView collageView;
    private TextView messageView;
    /**
     * Path of the collage file, or null when createImageFile gave no file; share() and the preview
     * both skip a null path.
     */
    private String collagePath;
    private String shareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_havebeen_share);
        collageView = (ImageView) findViewById(R.id.iv_havebeen_share_image);
        messageView = (TextView) findViewById(R.id.tv_havebeen_share_text);
        findViewById(R.id.btn_havebeen_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        request(0, false);
    }

    @Override
    public void request(int method, boolean silently) {
        // The loading indicator shown here is hidden by onError, by an empty body in onSuccess, or
        // in onPostExecute once the collage is written.
        showLoading();
        ApiUrls.with(this).load(ApiUrls.Endpoints.PlaceEndpoints.iHaveBeen(UserPrefs.get(this)))
                .listen(this).silently(silently).exe();
    }

    @Override
    public void onSuccess(String body) {
        // An empty body ends the load with no text and no collage, so shareText stays null and
        // share() does nothing.
        if (TextUtils.isEmpty(body)) {
            hideLoading();
            return;
        }
        onCitiesReady(HaveBeenParser.parseHaveBeenCities(body),
                HaveBeenParser.parseHaveBeenDestinationCount(body),
                HaveBeenParser.parseHaveBeenCountryCount(body));
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        hideLoading();
        // Any error code except 1011 goes to the shared REST error handler; 1011 only hides the
        // loading.
        if (errorCode != 1011) {
            ApiRequests.handleRESTError(this, errorCode);
        }
    }

    @Override
    protected void onCitiesReady(final ArrayList<Destination> destinations, final int totalCities,
                                 final int totalCountries) {
        shareText = buildShareText(totalCities, totalCountries);
        messageView.setText(shareText);
        File file = createImageFile();
        collagePath = file != null ? file.getAbsolutePath() : null;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The collage always has PHOTO_COUNT cells: the cities' photos repeat to fill it,
                // and a city without a photo gets a plain cell.
                Bitmap[] photos = new Bitmap[PHOTO_COUNT];
                for (int i = 0; i < PHOTO_COUNT; i++) {
                    // With 3 cities, cell i takes city i % 3, so cell 4 repeats city 1; with no
                    // cities every cell gets a plain gray one.
                    Destination city = destinations == null || destinations.isEmpty()
                            ? null : destinations.get(i % destinations.size());
                    photos[i] = loadPhoto(city);
                }
                composeCollage(cropBitmaps(photos, CELL_SIZE, CELL_SIZE), CELL_SIZE, CELL_SIZE,
                        collagePath);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                hideLoading();
                if (collagePath != null) {
                    collageView.setImageURI(Uri.fromFile(new File(collagePath)));
                }
            }
        }.execute();
    }

    private Bitmap loadPhoto(Destination city) {
        Bitmap photo = null;
        if (city != null && !TextUtils.isEmpty(city.img_url)) {
            try {
                // Picasso's get() loads synchronously, which is why this runs only inside
                // doInBackground; any failure is logged and falls through to the gray cell.
                photo = Picasso.with(this).load(city.img_url).resize(CELL_SIZE, CELL_SIZE).centerCrop().get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A city with no URL, or a failed load, gets a light gray square of the cell size, so
        // every cell is filled.
        if (photo == null) {
            photo = Bitmap.createBitmap(CELL_SIZE, CELL_SIZE, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.LTGRAY);
        }
        return photo;
    }

    private void share() {
        if (collagePath == null || shareText == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.putExtra(Intent.EXTRA_STREAM, ShareUtils.contentUri(this, collagePath));
        // Lets the app picked in the chooser read the collage through the URI that ShareUtils
        // builds.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.dashboard_havebeen_share)));
    }
}
