/*
 * Robolectric tests of changing the profile and background pictures. The change helper taps a
 * picture, picks the first dialog choice and expects a camera intent. It writes a small JPEG where
 * the app reads the photo, returns the result, then repeats this for the crop intent. The tests
 * then wait until the server's profileImage or backgroundImage contains the uid followed by an
 * underscore. The first test also opens the full-size viewer and removes the picture through later
 * dialog choices.
 */
package com.taldaro.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ListView;

import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.TraceApplication;
import com.taldaro.media.PictureManager;
import com.taldaro.profile.activity.ProfileShowImageActivity;
import com.taldaro.travalloon.R;
import com.taldaro.util.ShareUtils;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** One's profile and background pictures: a camera photo is cropped, uploaded and saved; shown full size; removed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TraceApplication.class)
public class ProfilePictureTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    private static void photo(String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // A 40 by 40 ARGB bitmap compressed as JPEG at quality 90 gives a real image file at
            // the path.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Taps the picture (or the background), takes a photo with the camera and crops it. */
    private static void change(ProfileActivity profile, int view) throws Exception {
        profile.findViewById(view).performClick();
        // In the picture dialog, item 0 leads to the camera, item 2 to the full-size viewer and
        // item 3 to removal, as used below.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(choices).performItemClick(0);
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is faked by writing the file at ShareUtils' current picture path before the
        // result is delivered. The result itself carries no data.
        photo(ShareUtils.getCurrentPicturePath());
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = shadowOf(profile).getNextStartedActivity();
        // After the camera result the profile starts the crop action, which is faked the same way
        // at PictureManager's crop path.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        photo(PictureManager.getCropImagePath());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
    }

    private static ProfileActivity open(String me) {
        Backend.signIn(me);
        // Write-storage permission is granted before the profile opens, as the picture flow writes
        // files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity profile = Screens.open(ProfileActivity.class, new Intent());
        Wait.until(() -> ProfileRun.text(profile, R.id.tv_inform_name).length() > 0);
        return profile;
    }

    @Test
    public void aCameraPhotoIsCroppedUploadedShownAndRemoved() throws Exception {
        String me = Backend.newUser();
        ProfileActivity profile = open(me);
        change(profile, R.id.iv_profile_inform_image);
        // The upload is asynchronous. The stored name is matched only by the uid plus an
        // underscore, not in full.
        Wait.until(() -> {
            String image = ProfileRun.user(me).profileImage;
            return image != null && image.contains(me + "_");
        });

        profile.findViewById(R.id.iv_profile_inform_image).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        Intent show = shadowOf(profile).getNextStartedActivity();
        // The viewer must receive exactly the URL the server holds for the user.
        assertEquals(ProfileRun.user(me).profileImage, show.getStringExtra("image_url"));
        Screens.open(ProfileShowImageActivity.class, show);

        profile.findViewById(R.id.iv_profile_inform_image).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(3);
        // Removal clears the stored image. TextUtils.isEmpty accepts both a null and an empty
        // string.
        Wait.until(() -> TextUtils.isEmpty(ProfileRun.user(me).profileImage));
    }

    @Test
    public void theBackgroundPictureIsChanged() throws Exception {
        String me = Backend.newUser();
        change(open(me), R.id.iv_profile_inform_bg);
        Wait.until(() -> {
            String image = ProfileRun.user(me).backgroundImage;
            return image != null && image.contains(me + "_");
        });
    }
}
