package com.taldaro.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ListView;

import com.taldaro.TraceApplication;
import com.taldaro.media.PictureManager;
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

/** Changing one's profile picture with the camera: the photo is cropped, then uploaded and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TraceApplication.class)
public class ProfilePictureTest {

    @After
    public void close() {
        ProfileRun.closeAll();
    }

    private static void photo(String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void aCameraPhotoIsCroppedAndUploaded() throws Exception {
        String me = ProfileRun.newUser();
        ProfileRun.signIn(me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity profile = ProfileRun.open(ProfileActivity.class, new Intent());
        ProfileRun.await(() -> ProfileRun.text(profile, R.id.tv_inform_name).length() > 0);

        profile.findViewById(R.id.iv_profile_inform_image).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(choices).performItemClick(0);
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        photo(ShareUtils.getCurrentPicturePath());
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        photo(PictureManager.getCropImagePath());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        ProfileRun.await(() -> {
            String image = ProfileRun.user(me).profileImage;
            return image != null && image.contains(me + "_");
        });
    }
}
