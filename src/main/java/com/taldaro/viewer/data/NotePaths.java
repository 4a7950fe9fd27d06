/*
 * Builds file-system paths for note files of book pages and photos: drawings, previews and audio
 * recordings. Each builder starts from a directory supplied by BookConfig. When
 * UserPrefs.isLoginBased() is true it inserts the value of UserPrefs.get(context) plus an
 * underscore. It then appends a name made of a page number, image file name or timestamp, and an
 * extension. It also turns a content Uri into a file path by reading the MediaStore DATA column.
 */
package com.taldaro.viewer.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.taldaro.user.UserPrefs;
import com.taldaro.viewer.BookConfig;

/**
 * 페이지 메모의 경로등
 */
public class NotePaths {
    /**
     * Appended by every recording path builder here except the four-argument getRecordingNotePath,
     * which takes its extension from the caller, for instance TRANSCODED_FILE_EXT.
     */
    public static final String RECORDING_FILE_EXT = ".m4a";
    public static final String TRANSCODED_FILE_EXT = ".mp3";

    // return file name
    private static String fileNameOf(String filePath) {
        // lastIndexOf gives -1 when there is no slash, so the +1 keeps the whole string;
        // "a/b/c.jpg" yields "c.jpg".
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    // get path from uri
    public static String getFilePathFromContentUri(Uri u, ContentResolver cr) {
        String filePath = null;
        String filePathColumn = android.provider.MediaStore.Images.Media.DATA;

        // Asks only for the DATA column; the first row's value is the result, and null is returned
        // when the query yields no cursor or no rows.
        Cursor cursor = cr.query(u,
                new String[]{filePathColumn}, null,
                null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndex(filePathColumn);
            filePath = cursor.getString(column_index);
        }
        // Runs whether or not a row was found, so an empty cursor is closed too.
        if (cursor != null) {
            cursor.close();
        }

        return filePath;
    }

    // get page drawing file path of given page
    public static String getPageDrawingPath(Context context, String bookId, int pageNo) {
        // The directory comes from BookConfig.getPageNoteDir(bookId). With login on, page 5 gives
        // dir + UserPrefs.get(context) + "_5.png"; without it, dir + "5.png".
        StringBuilder path = new StringBuilder(BookConfig.getPageNoteDir(bookId));
        if (UserPrefs.isLoginBased()) {
            path.append(UserPrefs.get(context)).append("_");
        }
        path.append(pageNo).append(".png");
        return path.toString();
    }

    // get page drawing file path of current page
    public static String getPageDrawingPath(Context context, int pageNo) {
        // Same naming as the bookId overload, but the directory comes from the no-argument
        // BookConfig.getPageNoteDir().
        StringBuilder path = new StringBuilder(BookConfig.getPageNoteDir());
        if (UserPrefs.isLoginBased()) {
            path.append(UserPrefs.get(context)).append("_");
        }
        path.append(pageNo).append(".png");
        return path.toString();
    }

    // get page preview path.
    public static String getPagePreviewPath(Context context) {
        // Returns the page-note directory alone, with no user prefix or file name.
        StringBuilder path = new StringBuilder(BookConfig.getPageNoteDir());
        return path.toString();
    }

    // get page preview path given page no
    public static String getPagePreviewPath(Context context, int pageNo) {
        // Gives dir + [user_] + "preview_" + pageNo + ".png", so page 5 maps to "preview_5.png"
        // beside the drawing "5.png".
        StringBuilder path = new StringBuilder(BookConfig.getPageNoteDir());
        if (UserPrefs.isLoginBased()) {
            path.append(UserPrefs.get(context)).append("_");
        }
        path.append("preview").append("_").append(pageNo).append(".png");
        return path.toString();
    }

    // get photo drawing
    public static String getPhotoDrawingPath(Context context, String image) {
        // Keeps the image's own extension: image "/x/cat.jpg" gives photo-note dir + [user_] +
        // "cat.jpg.png". Photos with the same file name in different folders map to one path.
        StringBuilder path = new StringBuilder(BookConfig.getPhotoNoteDir());
        if (UserPrefs.isLoginBased()) {
            path.append(UserPrefs.get(context)).append("_");
        }
        path.append(fileNameOf(image)).append(".png");
        return path.toString();
    }

    // get photo preview path
    public static String getPhotoPreviewPath(Context context, String image) {
        // Same as getPhotoDrawingPath with "preview_" before the file name.
        StringBuilder path = new StringBuilder(BookConfig.getPhotoNoteDir());
        if (UserPrefs.isLoginBased()) {
            path.append(UserPrefs.get(context)).append("_");
        }
        path.append("preview").append("_").append(fileNameOf(image)).append(".png");
        return path.toString();
    }

    // get audio path for recording from path
    public static String getRecordingAudioPath(Context context, String timestamp) {
        // The timestamp string is used verbatim: "123" gives recording dir + [user_] + "123.m4a".
        StringBuilder path = new StringBuilder(BookConfig.getRecordingDir());
        if (UserPrefs.isLoginBased()) {
            path.append(UserPrefs.get(context)).append("_");
        }
        path.append(timestamp).append(RECORDING_FILE_EXT);
        return path.toString();
    }

    // get audio note path
    public static String getRecordingNotePath(Context context, int pageNo) {
        // Stamps the name with System.currentTimeMillis(), so two calls for one page in the same
        // millisecond return the same path.
        return getRecordingNotePath(context, pageNo, System.currentTimeMillis());
    }

    // get audio note path
    public static String getRecordingNotePath(Context context, int pageNo, long timestamp) {
        return getRecordingNotePath(context, pageNo, timestamp, RECORDING_FILE_EXT);
    }

    // get audio note path
    public static String getRecordingNotePath(Context context, int pageNo, long timestamp, String ext) {
        // Page 3 with timestamp 1000 gives recording dir + [user_] + "page_3_1000" + ext; the
        // shorter overloads funnel here with ".m4a".
        StringBuilder path = new StringBuilder(BookConfig.getRecordingDir());
        if (UserPrefs.isLoginBased()) {
            path.append(UserPrefs.get(context)).append("_");
        }
        path.append("page").append("_").append(pageNo).append("_").append(timestamp).append(ext);
        return path.toString();
    }

    /**
     * Same name as the four-argument form with RECORDING_FILE_EXT, but placed in
     * BookConfig.getRecordingDir(bookId).
     */
    public static String getRecordingNotePath(Context context, String bookId, int pageNo, long timestamp) {
        StringBuilder path = new StringBuilder(BookConfig.getRecordingDir(bookId));
        if (UserPrefs.isLoginBased()) {
            path.append(UserPrefs.get(context)).append("_");
        }
        path.append("page").append("_").append(pageNo).append("_").append(timestamp).append(RECORDING_FILE_EXT);
        return path.toString();
    }
}
