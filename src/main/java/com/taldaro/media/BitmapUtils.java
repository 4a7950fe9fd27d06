/*
 * Loads bitmaps from a URL or a file path and shapes them for display. A URL image is decoded and
 * cropped to a circle, with a bundled icon as the fallback. A file image is either downsampled by
 * a power of two or scaled so its longer side fits a limit, then optionally rotated by the photo's
 * orientation through MediaUtils. storeBitmapToStream chains getScaledBitmap with
 * createTimestampedPath to re-encode a file beside its source. All methods are static and keep no
 * state between calls.
 */
package com.taldaro.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.taldaro.travalloon.R;
import com.taldaro.util.MediaUtils;
import com.taldaro.cache.ApiUrls;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

public class BitmapUtils {

    /**
     * Default bound, in pixels, for each side of a decoded bitmap; calculateInSampleSize and the
     * shorter getBitmap overloads fall back to it.
     */
    private static final int MAX_DIMENSION = 2000;

    // Crops the bitmap to a circle inscribed in its width
    private static Bitmap makeCircular(Bitmap src) {
        Bitmap output = null;
        if (src != null) {
            // The output has the full source size, and pixels outside the circle stay transparent
            // because the canvas is first cleared to ARGB 0 and ARGB_8888 keeps alpha.
            output = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(src.getWidth() / 2, src.getHeight() / 2, src.getWidth() / 2, paint);
            // SRC_IN keeps source pixels only where the white circle was already drawn, so the
            // circle acts as a mask; drawing the circle before the bitmap is what makes this work.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(src, rect, rect, paint);
        }
        return output;
    }

    /**
     * Returns the circular image at url, or the noti_large_icon bitmap when url is empty, the
     * fetch throws IOException, or decoding fails. The network I/O runs on the calling thread.
     */
    public static Bitmap getBitmapFromUrl(Context context, String url) {
        Bitmap result = null;
        if (!TextUtils.isEmpty(url)) {
            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            try {
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setDoInput(true);
                urlConnection.connect();

                // One redirect hop for 301, 302 and 303 is followed by hand: the Location header
                // is opened as a new connection, and whatever that second connection returns is
                // read as is.
                switch (urlConnection.getResponseCode()) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        String location = urlConnection.getHeaderField("Location");
                        urlConnection.disconnect();
                        urlConnection = (HttpURLConnection) new URL(location).openConnection();
                        urlConnection.setInstanceFollowRedirects(true);
                        urlConnection.setDoInput(true);
                        urlConnection.connect();
                        break;
                }

                inputStream = urlConnection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                result = makeCircular(bitmap);
            } catch (IOException ioException) {
                ioException.printStackTrace();
            } finally {
                // IOUtils.close disconnects the connection, and the stream is closed quietly so a
                // failure while closing cannot escape the finally block.
                IOUtils.close(urlConnection);
                IOUtils.closeQuietly(inputStream);
            }
        }

        // A null result covers both the exception path and a stream BitmapFactory could not
        // decode, since makeCircular passes null through.
        if (result == null) {
            BitmapDrawable defaultDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.noti_large_icon);
            result = defaultDrawable.getBitmap();
        }

        return result;
    }

    /**
     * Builds a sibling path in the same directory, named by the current time in milliseconds; for
     * example, "/a/b/photo.JPG" with ".jpg" gives "/a/b/<millis>.jpg". The extension is appended
     * with no separator, so it must carry its own dot. Returns null when srcPath is empty or has
     * no slash.
     */
    private static String createTimestampedPath(final String srcPath, String extension) {
        if (!TextUtils.isEmpty(srcPath) && srcPath.contains("/")) {
            int index = srcPath.lastIndexOf("/");
            String dir = srcPath.substring(0, index);
            String timestamp = Long.toString(System.currentTimeMillis());
            return String.format("%s/%s%s", dir, timestamp, extension);
        } else {
            return null;
        }
    }

    public static int calculateInSampleSize(final BitmapFactory.Options options) {
        return calculateInSampleSize(options, MAX_DIMENSION);
    }

    /**
     * Doubles the sample size until both sides divided by it are at most requiredSize, giving the
     * power of two BitmapFactory expects. For example, 4500x3000 with a limit of 2000 goes from 1
     * to 2 (2250 is still too wide) and then to 4 (1125x750). The options must already hold
     * outWidth and outHeight from a bounds-only decode.
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options, final int requiredSize) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        while (height / inSampleSize > requiredSize || width / inSampleSize > requiredSize) {
            inSampleSize *= 2;
        }

        return inSampleSize;
    }

    public static Bitmap getBitmap(String srcPath) {
        return getBitmap(srcPath, false);
    }

    public static Bitmap getBitmap(String srcPath, boolean withRotate) {
        return getBitmap(srcPath, withRotate, MAX_DIMENSION);
    }

    /**
     * Unlike the one-argument form, this overload always applies rotation.
     */
    public static Bitmap getBitmap(String srcPath, int requiredRes) {
        return getBitmap(srcPath, true, requiredRes);
    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, only fills outWidth and
     * outHeight, so the sample size is chosen before any pixel memory is allocated; the second
     * decodes at that reduced size.
     */
    public static Bitmap getBitmap(String srcPath, boolean withRotate, int requiredRes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        options.inSampleSize = calculateInSampleSize(options, requiredRes);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap result = BitmapFactory.decodeFile(srcPath, options);
        if (withRotate) {
            result = MediaUtils.rotatedBitmap(result, MediaUtils.getPhotoOrientation(srcPath));
        }
        return result;
    }

    /**
     * Unlike getBitmap, this decodes the whole file at full resolution and then scales it exactly,
     * so the longer side equals requiredRes and the aspect ratio is kept; for example, 4000x3000
     * with 1000 becomes 1000x750. Images already within the limit, or a requiredRes of 0 or less,
     * keep their size, and a square image takes the height branch.
     */
    public static Bitmap getScaledBitmap(final String srcPath, final boolean withRotate, int requiredRes) {
        Bitmap result = BitmapFactory.decodeFile(srcPath);
        if (result == null) {
            return null;
        }

        int width = result.getWidth();
        int height = result.getHeight();
        if (requiredRes > 0) {
            if (width > height) {
                if (width > requiredRes) {
                    int newHeight = height * requiredRes / width;
                    result = Bitmap.createScaledBitmap(result, requiredRes, newHeight, true);
                }
            } else {
                if (height > requiredRes) {
                    int newWidth = width * requiredRes / height;
                    result = Bitmap.createScaledBitmap(result, newWidth, requiredRes, true);
                }
            }
        }

        if (withRotate) {
            result = com.taldaro.util.MediaUtils.rotatedBitmap(result,
                    com.taldaro.util.MediaUtils.getPhotoOrientation(srcPath));
        }

        return result;
    }

    /**
     * Writes a resized, optionally rotated copy of srcPath next to the source and returns the new
     * path, or null when decoding or writing fails. The static lock serializes calls across the
     * class.
     */
    public static synchronized String storeBitmapToStream(String srcPath, boolean withRotate, int requiredRes) {
        String extension = ApiUrls.getExtension(srcPath).toLowerCase(Locale.US);
        String resultPath = createTimestampedPath(srcPath, extension);

        Bitmap result = getScaledBitmap(srcPath, withRotate, requiredRes);
        if (result == null) {
            return null;
        }

        try {
            File resultFile = new File(resultPath);
            FileOutputStream fos = new FileOutputStream(resultFile);
            // The copy is registered for deletion when the JVM exits.
            resultFile.deleteOnExit();
            // Only a ".png" extension is written as lossless PNG; every other extension is written
            // as JPEG at quality 85.
            if (extension.equals(".png")) {
                result.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } else {
                result.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            }

            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return resultPath;
    }
}
