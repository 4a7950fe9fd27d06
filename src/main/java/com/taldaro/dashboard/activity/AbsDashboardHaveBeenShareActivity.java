/*
 * Base for screens that share the visited cities as an image and a text. Eight photos are cropped
 * to a common cell size by cropBitmaps and laid out by composeCollage. The collage is then scaled
 * to at most 2000 px wide, watermarked in its bottom-right corner and written as a JPEG into an
 * album folder under the public Pictures directory, after which the media scanner is told about
 * the file. The share text joins a message built from the first name in UserPrefs and the city and
 * country counts with a link string. Subclasses receive their data through onCitiesReady and can
 * frame a map position with cameraAt.
 */
package com.taldaro.dashboard.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.taldaro.model.Destination;
import com.taldaro.media.InputValidator;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.view.ImmersiveSpinnerDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public abstract class AbsDashboardHaveBeenShareActivity extends FragmentActivity {
    /**
     * Matches the eight cells of the collage grid; cropBitmaps processes exactly this many.
     */
    protected static final int PHOTO_COUNT = 8;

    private ImmersiveSpinnerDialog progressDialog;

    private File getAlbumDir() {
        File storageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                , getString(R.string.album_name));

        // mkdir's result is not checked. If the folder cannot be created, createTempFile in
        // createImageFile fails, and that method returns null.
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }

        return storageDir;
    }

    protected String formatLocation(Destination destination) {
        // Formats country, then destination: "France" and "Paris" give "France - Paris".
        return String.format("%s - %s", destination.country_name, destination.dest_name);
    }

    @SuppressLint("SimpleDateFormat")
    protected File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File image = null;

        try {
            // createTempFile adds a random part between the timestamp prefix and ".jpg", so two
            // calls in the same second still get distinct files.
            image = File.createTempFile(timeStamp, ".jpg", getAlbumDir());
        } catch (IOException e) {
            // On failure the stack trace is printed and null is returned, so callers must check
            // the result.
            e.printStackTrace();
        }

        return image;
    }

    protected void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    protected void showLoading() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected abstract void onCitiesReady(ArrayList<Destination> destinations, int totalCities,
                                          int totalCountries);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ImmersiveSpinnerDialog(this);
    }

    protected CameraUpdate cameraAt(double lat, double lng) {
        // Faces north with no tilt, so the map looks straight down on the given point.
        CameraPosition streetView = new CameraPosition.Builder()
                .target(new LatLng(lat, lng))
                .bearing(0)
                .tilt(0)
                .build();

        return CameraUpdateFactory.newCameraPosition(streetView);
    }

    protected void scanMediaFile(String path) {
        if (path != null) {
            // The broadcast file Uri asks the media scanner to index the image so gallery apps see
            // it. A null path is skipped.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(path);
            Uri contentUri = Uri.fromFile(f);
            scanIntent.setData(contentUri);
            sendBroadcast(scanIntent);
        }
    }

    // Lays the photos out in a 4x2 grid.
    protected void composeCollage(Bitmap[] bitmaps, int cellWidth, int cellHeight,
                                  String collagePath) {
        // The shifts multiply by 4 and 2, so 500x400 cells give a 2000x800 collage.
        int width = cellWidth << 2;
        int height = cellHeight << 1;
        Bitmap collage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(collage);
        for (int i = 0, offset = 0; i < 2; ++i) {
            int yOffset = cellHeight * i;
            for (int j = 0; j < 4; ++j)
                canvas.drawBitmap(bitmaps[offset++], cellWidth * j, yOffset, null);
        }
        // The collage is scaled before it is saved, and saveBitmap then draws the watermark into
        // it.
        saveBitmap(scaleBitmap(collage, width, height), collagePath);
    }

    private String buildShareMessage(int totalCities, int totalCountries) {
        String firstName = UserPrefs.get(this, "first_name");
        // Picks one of four strings by whether InputValidator.isSingular accepts the city count
        // and the country count. Each string gets the first name and then the two counts.
        if (InputValidator.isSingular(totalCities)) {
            return InputValidator.isSingular(totalCountries) ?
                    getString(R.string.dashboard_havebeen_share_message_city_country,
                            firstName, totalCities, totalCountries) :
                    getString(R.string.dashboard_havebeen_share_message_city_countries,
                            firstName, totalCities, totalCountries);
        } else {
            return InputValidator.isSingular(totalCountries) ?
                    getString(R.string.dashboard_havebeen_share_message_cities_country,
                            firstName, totalCities, totalCountries) :
                    getString(R.string.dashboard_havebeen_share_message_cities_countries,
                            firstName, totalCities, totalCountries);
        }
    }

    private Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Caps the width at 2000 px and keeps the ratio: 2400x1200 becomes 2000x1000, since 1200 *
        // 2000 / 2400 = 1000. Narrower images are returned unchanged.
        if (width > 2000) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 2000, height * 2000 / width, true);
        }

        return bitmap;
    }

    protected Bitmap[] cropBitmaps(Bitmap[] photos, int width, int height) {
        for (int i = 0; i < PHOTO_COUNT; ++i)
            photos[i] = Bitmap.createBitmap(photos[i], 0, 0, width, height);
        return photos;
    }

    protected void saveBitmap(Bitmap scaled, String path) {
        if (!TextUtils.isEmpty(path) && scaled != null) {
            // The stream opens, creating or truncating the file, before the watermark is drawn.
            try (FileOutputStream out = new FileOutputStream(path)) {
                // The watermark goes into the bitmap's own pixels, so the bitmap must be mutable,
                // and it keeps the mark after saving.
                drawWatermark(new Canvas(scaled));
                // Quality 100 is the least lossy JPEG setting, and the scan runs only after
                // compress returns.
                scaled.compress(Bitmap.CompressFormat.JPEG, 100, out);
                scanMediaFile(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    protected void drawWatermark(Canvas canvas) {
        BitmapDrawable watermark =
                (BitmapDrawable) getResources().getDrawable(
                        R.drawable.dashboard_havebeen_share_watermark);
        if (watermark != null) {
            Bitmap origin = watermark.getBitmap();
            int margin = (int) getResources().getDimension(
                    R.dimen.dashboard_havebeen_share_watermark_margin);
            int width = (int) getResources().getDimension(
                    R.dimen.dashboard_havebeen_share_watermark_width);
            int height = (int) getResources().getDimension(
                    R.dimen.dashboard_havebeen_share_watermark_height);
            // The mark is rescaled to the dimension sizes, truncated to whole pixels, and placed
            // margin pixels in from the bottom and right edges.
            Bitmap scaledWatermark = Bitmap.createScaledBitmap(origin, width, height, true);
            canvas.drawBitmap(scaledWatermark,
                    canvas.getWidth() - scaledWatermark.getWidth() - margin,
                    canvas.getHeight() - scaledWatermark.getHeight() - margin,
                    null);
        }
    }

    protected byte[] loadJpegBytes(String bitmapPath) {
        // decodeFile returns null for a missing or undecodable file, so the path must point to a
        // readable image.
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Re-encodes the decoded image as a quality-100 JPEG, whatever format the file had.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    protected String buildShareText(int citiesNum, int countriesNum) {
        // A newline joins the count message and the link string.
        return String.format("%s\n%s", buildShareMessage(citiesNum, countriesNum),
                getString(R.string.dashboard_havebeen_share_message_link));
    }
}
