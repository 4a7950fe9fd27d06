/*
 * Uploads a generated image through S3Uploader to the stub server, saves the file's name as the
 * user's profile image through UserApi, and downloads the image again from the URL in the saved
 * profile. Native graphics mode makes PNG encoding and decoding produce real pixels. The base URL
 * is set after the server starts and before any upload.
 */
package com.taldaro.stubserver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.taldaro.Backend;
import com.taldaro.Wait;
import com.taldaro.api.S3Uploader;
import com.taldaro.api.SocialParser;
import com.taldaro.api.UserApi;
import com.taldaro.model.UserProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A profile picture uploaded through S3Uploader's signed URL is what the profile then shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerUploadTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        StubServer.start();
        // what the app's Application does at start (ContainerApplication.onCreate)
        S3Uploader.setBaseUrl(context);
    }

    @Test
    public void uploadedProfilePictureIsReadBack() throws Exception {
        String uid = Backend.newUser();

        File picture = new File(context.getCacheDir(), "me.png");
        // A solid red 64 by 48 image, so the download can be checked by its width and by any
        // single pixel.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The object name is the user id followed by _1.png, e.g. id 5 gives 5_1.png; the same
        // name is then stored on the profile, and a return value of 200 shows the upload was
        // accepted.
        String name = uid + "_1.png";
        assertEquals(200, S3Uploader.uploadFile(context, S3Uploader.UPLOAD_PROFILE_IMAGE_PATH, name,
                picture.getPath(), "image/png", false));

        UserProfile change = new UserProfile();
        change.profileImage = name;
        ServerUserTest.Result saved = new ServerUserTest.Result();
        UserApi.changeUserInform(context, uid, change, saved);
        Wait.until(() -> saved.code != -1);
        // The profile returned by the change holds a full image URL, so fetching and decoding it
        // shows that the stored name resolves to the uploaded bytes.
        try (InputStream in = new URL(SocialParser.parseUser(saved.body).profileImage).openStream()) {
            Bitmap back = BitmapFactory.decodeStream(in);
            assertEquals(64, back.getWidth());
            assertEquals(Color.RED, back.getPixel(10, 10));
        }
    }
}
