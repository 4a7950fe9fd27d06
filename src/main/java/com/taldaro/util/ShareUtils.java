/*
 * Static launchers that build intents for other apps and start them from any Context. Every launch
 * ends in start or startForResult: a non-Activity context gets FLAG_ACTIVITY_NEW_TASK, and a
 * missing handler app is logged instead of thrown. Attachments go through attach, which turns a
 * file path into a FileProvider content URI and grants read access. The only shared state is
 * currentPicturePath, which takePicture sets before the camera opens and callers read once the
 * result arrives.
 */
package com.taldaro.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Hands links, texts, mails and files to other apps, and opens the camera, the gallery and the
 * viewer's thumbnail and guide screens. The camera answers with request code 30001 and the
 * gallery with 30002; the photo is written to getCurrentPicturePath().
 */
public class ShareUtils {
    public static final int REQUEST_TAKE_PICTURE = 30001;
    public static final int REQUEST_GALLERY = 30002;

    /**
     * Overwritten by each takePicture call, and null until the first one.
     */
    private static String currentPicturePath;

    public static String getCurrentPicturePath() {
        return currentPicturePath;
    }

    public static void takePicture(Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Travalloon");
        dir.mkdirs();
        // The name carries a timestamp to the second, so pictures taken in different seconds get
        // different files.
        String name = new SimpleDateFormat("'IMG_'yyyyMMdd_HHmmss'.jpg'", Locale.US).format(new Date());
        File file = new File(dir, name);
        // Stored before the camera starts, so the path is known when the REQUEST_TAKE_PICTURE
        // result comes back.
        currentPicturePath = file.getAbsolutePath();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startForResult(context, intent, REQUEST_TAKE_PICTURE);
    }

    public static void showGallery(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startForResult(context, intent, REQUEST_GALLERY);
    }

    /** Opens the viewer's thumbnail grid at the given 0-based page. */
    public static void thumbnail(Context context, int page, int orientation) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.taldaro.viewer.thumbnail.ThumbnailActivity");
        intent.putExtra("page", page);
        start(context, intent);
    }

    public static void userGuide(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.taldaro.viewer.activity.UserGuide");
        start(context, intent);
    }

    public static void web(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** With addScheme, an address typed without one ("www.x.com") is opened as http. */
    public static void web(Context context, String url, boolean addScheme) {
        if (addScheme && url != null && !url.contains("://")) {
            url = "http://" + url;
        }
        web(context, url);
    }

    public static void call(Context context, String tel) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call. tel must already be a tel: URI for the dialer to get a number.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse(tel)));
    }

    public static void sendSMS(Context context, String body) {
        // smsto: with no recipient leaves the choice of number to the messaging app; sms_body
        // fills in the text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body);
        start(context, intent);
    }

    public static void shareLink(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        // A null chooser title lets the system use its default heading.
        start(context, Intent.createChooser(intent, null));
    }

    public static void email(Context context, String subject, String to) {
        // A null address becomes a bare mailto:, so only email apps answer and the user enters the
        // recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : to)));
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        start(context, intent);
    }

    /** An HTML body; to may be null, then the user picks the address. */
    public static void sendEmailWithContents(Context context, String subject, String htmlBody, String to) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : to)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Html.fromHtml turns the markup into styled text. A null body is treated as empty.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlBody == null ? "" : htmlBody));
        start(context, intent);
    }

    public static void sendEmailWithAttach(Context context, String subject, String htmlBody, String file) {
        // Unlike sendEmailWithContents, this sends message/rfc822 through ACTION_SEND and a
        // chooser, so the file can be attached.
        Intent intent = attach(context, "message/rfc822", subject, Html.fromHtml(htmlBody == null ? "" : htmlBody), file);
        start(context, Intent.createChooser(intent, null));
    }

    public static void shareEmail(Context context, String subject, String text, String file) {
        start(context, Intent.createChooser(attach(context, "message/rfc822", subject, text, file), null));
    }

    public static void shareImage(Context context, String subject, String text, String file) {
        start(context, Intent.createChooser(attach(context, "image/*", subject, text, file), null));
    }

    public static void video(Context context, String file) {
        start(context, Intent.createChooser(attach(context, "video/mp4", null, null, file), null));
    }

    /** The file as a content URI of the app's FileProvider, which other apps may be granted to read. */
    public static Uri contentUri(Context context, String file) {
        // The authority is the package name plus .fileprovider. It has to match the provider the
        // app declares, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(file));
    }

    private static Intent attach(Context context, String type, String subject, CharSequence text, String file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        // Null or empty text is left out instead of being sent as an empty extra.
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (file != null) {
            intent.putExtra(Intent.EXTRA_STREAM, contentUri(context, file));
            // Gives the receiving app read access to the content URI; without it the target could
            // not open the stream.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    private static void startForResult(Context context, Intent intent, int requestCode) {
        // Only an Activity can get a result back. Any other context falls back to a plain start,
        // and no result returns.
        if (context instanceof Activity) {
            try {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            start(context, intent);
        }
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
