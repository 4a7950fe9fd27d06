/*
 * Gathers media file helpers: reading an audio file's duration, mapping a name to a MIME type,
 * reading EXIF rotation and applying it to a bitmap, testing file-name suffixes, and parsing a
 * fixed-width time string. getPhotoOrientation returns degrees in the form rotatedBitmap takes, so
 * the two are used one after the other to show a photo upright.
 */
package com.taldaro.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class MediaUtils {

    public static final int WAV_FILE_HEADER_SIZE = 44;  // bytes

    public static long getDuration(String path) {
        long duration = 0;
        try {
            File file = new File(path);
            // A file no larger than the 44-byte WAV header has no audio data, so it is skipped and
            // the duration stays 0.
            if (file.exists() && file.length() > WAV_FILE_HEADER_SIZE) {
                // get duration of record
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(path);
                player.prepare();
                // MediaPlayer reports the duration in milliseconds.
                duration = player.getDuration();
                player.release();
            }
        } catch (IOException | NullPointerException e) {
            // On a failure the method still returns 0 rather than throwing.
            e.printStackTrace();
        }
        return duration;
    }

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // When the platform helper finds no extension, the text after the last dot is used
        // instead, for example "JPG" from a name with spaces; a dot at index 0 does not qualify.
        if (TextUtils.isEmpty(extension) && url.lastIndexOf(".") > 0) {
            extension = url.substring(url.lastIndexOf(".") + 1);
        }
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // Lower-casing lets "JPG" and "jpg" map to the same type; an unknown extension gives
            // null.
            type = mime.getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        }
        return type;
    }

    public static int getPhotoOrientation(String path) {
        int angle = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            // A missing tag reads as -1 and gives 0; other tag values such as mirrored
            // orientations also leave the angle at 0.
            if (orientation == -1)
                angle = 0;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                angle = 270;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                angle = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                angle = 90;
        } catch (IOException e) {
            // An unreadable file gives 0, so callers get an unrotated image.
            e.printStackTrace();
        }
        return angle;
    }

    public static boolean isAudioFile(String url) {
        boolean isAudio = false;
        if (url != null && url.length() > 0) {
            url = url.toLowerCase(Locale.US);
            String []extensions = {"", "", "", "", ""};
            for (String extension : extensions) {
                if (url.endsWith(extension)) {
                    isAudio = true;
                    break;
                }
            }
        }
        return isAudio;
    }

    public static boolean isImageFile(String url) {
        boolean isImage = false;
        if(url != null && url.length() > 0) {
            url = url.toLowerCase(Locale.US);
            // Matching is by suffix after lower-casing, so "PHOTO.JPG" matches but "a.jpg?x=1"
            // does not.
            String []extensions = { ".jpg", ".jpeg", ".png", ".gif" };
            for (String extension : extensions) {
                if (url.endsWith(extension)) {
                    isImage = true;
                    break;
                }
            }
        }
        return isImage;
    }

    public static boolean isVideoFile(String url) {
        boolean isVideo = false;
        if(url != null && url.length() > 0) {
            url = url.toLowerCase(Locale.US);
            String []extensions = {"", "", "", "", ""};
            for (String extension : extensions) {
                if (url.endsWith(extension)) {
                    isVideo = true;
                    break;
                }
            }
        }
        return isVideo;
    }

    public static boolean isZipFile(String url) {
        // This check is case-sensitive, unlike the others, so ".ZIP" gives false.
        return !(url == null || url.length() <= 0) && url.endsWith(".zip");
    }

    public static int parseTimeToMs(String time) {
        int position = 0;
        // Expects exactly nine characters as mm:ss.mmm; the separator characters are not checked,
        // and any other length gives 0.
        if (time != null && time.length() == 9) {
            int minute = Integer.parseInt(time.substring(0, 2));
            int second = Integer.parseInt(time.substring(3, 5));
            int ms = Integer.parseInt(time.substring(6, 9));
            // For example, "01:02.345" gives 60000 + 2000 + 345 = 62345; non-digit fields throw
            // NumberFormatException.
            position = (minute * 60 * 1000) + (second * 1000) + ms;
        }
        return position;
    }

    public static Bitmap rotatedBitmap(Bitmap source, int angle) {
        if (angle != 0 && source != null) {
            Matrix matrix = new Matrix();
            // Rotating about the centre keeps the image in place; createBitmap sizes the result to
            // fit the rotation, so 90 or 270 degrees swaps width and height.
            matrix.setRotate(angle, source.getWidth() / 2f, source.getHeight() / 2f);
            try {
                Bitmap newBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                // The source is recycled once the copy exists, so callers must use only the
                // returned bitmap.
                source.recycle();
                source = newBitmap;
            } catch (OutOfMemoryError e) {
                // If memory runs out, the unrotated source is returned intact.
                e.printStackTrace();
            }
        }
        return source;
    }
}
