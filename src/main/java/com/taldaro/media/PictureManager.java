/*
 * Drives a capture-then-crop flow. requestCropImage takes the result of a camera or gallery
 * request, adds a camera shot to the gallery, and launches the system crop activity with output
 * dimensions and an optional aspect ratio. The crop output goes to a file in the public
 * Pictures/Travalloon folder. That file's path is kept in a static field so getCropImagePath can
 * return it when the crop result arrives. Cancelled camera shots are deleted, and the remaining
 * methods help with file extensions and content URIs.
 */
package com.taldaro.media;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.taldaro.util.ShareUtils;

import java.io.File;
import java.util.Locale;

public class PictureManager {

    /**
     * Output sizes and aspect ratios for profile and background crops; 851x660 is about 1.29:1,
     * close to the 13:10 background ratio.
     */
    public static final int PROFILE_CROP_SIZE_X = 200;
    public static final int PROFILE_CROP_SIZE_Y = 200;
    public static final int BACKGROUND_CROP_SIZE_X = 851;
    public static final int BACKGROUND_CROP_SIZE_Y = 660;
    public static final int PROFILE_CROP_RATIO_X = 1;
    public static final int PROFILE_CROP_RATIO_Y = 1;
    public static final int BACKGROUND_CROP_RATIO_X = 13;
    public static final int BACKGROUND_CROP_RATIO_Y = 10;

    /**
     * The request code the crop activity is started with, so the caller's onActivityResult can
     * recognize the crop result.
     */
    public static final int REQ_CROP_IMAGE = 40000;
    /**
     * Overwritten each time a crop is launched and shared by all callers, so only the most recent
     * crop's output path is available.
     */
    private static String cropImagePath;

    private static File getAppPictureDir() {
        File result = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Travalloon");
        if (!result.exists()) {
            result.mkdir();
        }
        return result;
    }

    public static String getCropImagePath() {
        return cropImagePath;
    }

    /**
     * Returns the lowercase extension without its dot, or "jpg" when the path is empty, has no
     * dot, or its last dot is the first character; for example, "a/Photo.PNG" gives "png".
     */
    public static String getExtension(String filePath) {
        return !TextUtils.isEmpty(filePath) && filePath.lastIndexOf(".") > 0
                ? filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase(Locale.US) : "jpg";
    }

    /**
     * Reads the DATA column of the first row for the URI. Calling loadInBackground directly runs
     * the query on the calling thread, and the cursor is closed even if the column is missing.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        final String PATH = MediaStore.Images.Media.DATA;
        String[] projection = {PATH};
        CursorLoader loader = new CursorLoader(context, contentUri, projection, null, null, null);
        Cursor cursor = loader.loadInBackground();
        try {
            int column_index = cursor.getColumnIndexOrThrow(PATH);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    /**
     * Also records the absolute path in cropImagePath, which links the launched crop to
     * getCropImagePath.
     */
    private static File prepareCropOutput(String outputFileName) {
        File file = new File(getAppPictureDir(), outputFileName);
        cropImagePath = file.getAbsolutePath();
        return file;
    }

    /**
     * Asks the media scanner to index the file so it appears in the gallery; a null path does
     * nothing.
     */
    public static void registerPictureToGallery(Activity activity, String imagePath) {
        if (imagePath != null) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(imagePath);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            activity.sendBroadcast(mediaScanIntent);
        }
    }

    public static void removePicture(String cropImagePath) {
        File file = new File(cropImagePath);
        if (file.exists()) {
            file.delete();
        }
    }

    private static void startCropIntent(final Activity activity, Uri imageUri,
                                        int requestCode, String outputFileName, int outputX, int outputY, int cropX, int cropY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        // Aspect extras are sent only when both values are non-zero, so passing 0 leaves the crop
        // ratio free.
        if (cropX != 0 && cropY != 0) {
            intent.putExtra("aspectX", cropX);
            intent.putExtra("aspectY", cropY);
        }
        intent.putExtra("output", Uri.fromFile(prepareCropOutput(outputFileName)));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Only the camera and gallery request codes are handled, and any other code is ignored. In the
     * camera case the path comes from ShareUtils, and a result other than RESULT_OK deletes the
     * captured file. In the gallery case, data must be non-null when the result is RESULT_OK.
     */
    public static void requestCropImage(Activity activity, int requestCode, int resultCode, Intent data, String outputFileName, int outputX, int outputY,
                                        int cropX, int cropY) {
        String currentPath;
        switch (requestCode) {
            case ShareUtils.REQUEST_TAKE_PICTURE: // picture taken with the camera
                currentPath = ShareUtils.getCurrentPicturePath();
                if (!TextUtils.isEmpty(currentPath)) {
                    if (resultCode == Activity.RESULT_OK) {
                        registerPictureToGallery(activity, currentPath);
                        startCropIntent(activity, Uri.fromFile(new File(currentPath)),
                                PictureManager.REQ_CROP_IMAGE, outputFileName, outputX, outputY, cropX, cropY);
                    } else {
                        removePicture(currentPath);
                    }
                }
                break;
            case ShareUtils.REQUEST_GALLERY: // picture picked from the gallery
                if (resultCode == Activity.RESULT_OK) {
                    Uri originalUri = data.getData();
                    startCropIntent(activity, originalUri,
                            PictureManager.REQ_CROP_IMAGE, outputFileName, outputX, outputY, cropX, cropY);
                }
                break;
        }
    }
}
