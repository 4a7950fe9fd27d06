package com.taldaro.viewer.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.taldaro.device.MemoryUtils;
import com.taldaro.util.crypto.DrmConfig;
import com.taldaro.viewer.BookConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Files of the open book under BookConfig.BASE_DIR: page images "img/0001.jpg", thumbnails
 * "thumbnail/t_0001.png" (page index 0 is number 0001) and the media named by content.xml. In store
 * mode (1001) the files carry the extension the downloader gave them, and a file may start with the
 * DRM header, which is skipped before decoding.
 */
public class ContentImages {
    /** Header the downloader writes in front of protected files. */
    private static final byte[] DRM_HEADER = "iportfolio".getBytes();

    /** Book root with a trailing separator; content.xml and search.xml lie under "info/". */
    public static String CONTENT_BASE = "";
    /** Root of the media files named by the Path attributes. */
    public static String RESOURCE_BASE = "";
    /** Root of the subtitle files. */
    public static String SUBTITLE_BASE = "";
    /** Asset folder of the quiz answer buttons. */
    public static String ANSWER_IMAGE_DIR = "quiz/";

    private static String pageDir = "";
    private static String thumbnailDir = "";
    private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    public static void setBaseDirectory() {
        CONTENT_BASE = BookConfig.BASE_DIR + File.separator;
        RESOURCE_BASE = CONTENT_BASE;
        SUBTITLE_BASE = CONTENT_BASE;
    }

    public static void initThumbnailList(Context context) {
        thumbnailDir = CONTENT_BASE + "thumbnail" + File.separator + "t_";
    }

    public static void initPageList() {
        pageDir = CONTENT_BASE + "img" + File.separator;
    }

    /** Low-memory devices decode pages at half size. */
    public static void initDecodeOption(Context context) {
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inSampleSize = MemoryUtils.getMemorySize(context) > 64 ? 1 : 2;
    }

    /** Store-mode name of a book file. */
    public static String toLocalPath(String path) {
        return BookConfig.LAUNCH_MODE == BookConfig.LAUNCH_MODE_WITH_STORE ? DrmConfig.changeExtension(path) : path;
    }

    /** A new bitmap of the page each call (callers recycle it); null when the page has no file. */
    public static Bitmap getOriginalImage(int page) {
        return decode(pageFile(pageDir, page, ".jpg"), decodeOptions);
    }

    public static Bitmap getThumbnailBitmap(int page) {
        return decode(pageFile(thumbnailDir, page, ".png"), null);
    }

    public static Drawable getThumbnailDrawable(int page) {
        Bitmap bitmap = getThumbnailBitmap(page);
        return bitmap != null ? new BitmapDrawable(bitmap) : null;
    }

    /** An image shown by a hotspot; the path is the one MediaPlayback resolved. */
    public static Bitmap getImageResource(String path) {
        return decode(path, null);
    }

    /** An answer sheet image named relative to the book. */
    public static Bitmap getAnswerSheetImage(String path) {
        return decode(toLocalPath(RESOURCE_BASE + path), null);
    }

    /** Asset folder of the app's own hotspot buttons for a link type, e.g. "hotspot/audio/". */
    public static String getPrefixByTag(String linkType) {
        return "hotspot/" + linkType + "/";
    }

    /** A button image from the app's assets, scaled to w x h; null when the asset is missing. */
    public static Bitmap getCommonButtonImage(Context context, String file, int w, int h) {
        Bitmap bitmap = null;
        try {
            InputStream in = context.getAssets().open(file);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return scale(bitmap, w, h);
    }

    /** A button image the book ships as "<name>.png", scaled to w x h; null when missing. */
    public static Bitmap getCustomButtonImage(String name, int w, int h) {
        return scale(decode(toLocalPath(RESOURCE_BASE + name + ".png"), null), w, h);
    }

    private static String pageFile(String prefix, int page, String extension) {
        return toLocalPath(prefix + String.format(Locale.ENGLISH, "%04d", page + 1) + extension);
    }

    private static Bitmap scale(Bitmap bitmap, int w, int h) {
        if (bitmap == null || w <= 0 || h <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        File file = path != null ? new File(path) : null;
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            int read = 0;
            try {
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) break;
                    read += n;
                }
            } finally {
                in.close();
            }
            int offset = startsWithHeader(data) ? DRM_HEADER.length : 0;
            return BitmapFactory.decodeByteArray(data, offset, read - offset, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean startsWithHeader(byte[] data) {
        if (data.length < DRM_HEADER.length) {
            return false;
        }
        for (int i = 0; i < DRM_HEADER.length; i++) {
            if (data[i] != DRM_HEADER[i]) {
                return false;
            }
        }
        return true;
    }
}
