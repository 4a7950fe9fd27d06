/*
 * Opens a downloaded book in BookActivity, with an access check for books that came from a code
 * generator. The Book overload of start acts only when the stored status is DONE. Code-generator
 * books are checked online through ActivationApi behind a spinner, or against the stored EXPIRED
 * value when offline. They open only if not expired. openBook and openBookDelayed call each other
 * so that a launch waits until no book activity is running.
 */
package com.taldaro.read.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.taldaro.AppConstants;
import com.taldaro.activation.ActivationApi;
import com.taldaro.activation.ResponseParser;
import com.taldaro.db.Book;
import com.taldaro.downloader.DownloadStatus;
import com.taldaro.travalloon.R;
import com.taldaro.device.NetworkUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.viewer.AbsBookActivity;
import com.taldaro.viewer.BookActivity;

public class BookLauncher {

    private static void openBookIfNotExpired(Context context, final String expired, final String bid,
                                             final String bookDir) {
        // ActivationApi.isExpired decides; an expired book shows a long toast instead of opening.
        if (!ActivationApi.isExpired(expired)) {
            openBook(context, bid, bookDir);
        } else {
            Toast.makeText(context, context.getString(R.string.access_code_book_expired),
                    Toast.LENGTH_LONG).show();
        }
    }

    private static void openBook(Context context, final String bid, final String bookDir) {
        // While a book activity is still running, the launch is retried 32 ms later, repeating
        // until it has ended.
        if (!AbsBookActivity.isRunning()) {
            Intent intent = new Intent(context, BookActivity.class);
            // NEW_TASK lets the activity start from a context that is not an Activity, such as the
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bid", bid);
            intent.putExtra("book_base_dir", bookDir);
            intent.putExtra("is_from_container", true);
            context.startActivity(intent);
        } else {
            openBookDelayed(context, bid, bookDir);
        }
    }

    public static void start(final Context context, final Book book) {
        // Any status other than DONE makes start do nothing.
        if (DownloadStatus.DONE.equal(book.STATUS)) {
            if (book.isFromCodeGenerator) {
                checkAccessAndOpen(context, book);
            } else {
                final String bid = book.BID;
                openBook(context, bid, AppConstants.getBookDir(book.STORAGE, bid, book.XML_URL));
            }
        }
    }

    private static void checkAccessAndOpen(final Context context,
                                            final Book book) {
        final ActivationApi activation = new ActivationApi(context);

        if (NetworkUtils.isConnected(context)) {
            final ImmersiveSpinnerDialog dialog = new ImmersiveSpinnerDialog(context);
            dialog.show();

            // The spinner is dismissed in both callbacks, after the open attempt or after
            // handleError.
            activation.checkStatus(book.BID, book.ACCESS_CODE, new ActivationApi.ResultListener() {
                @Override
                public void onSuccess(String response) {
                    // Online, the expiry comes from the server reply instead of the stored
                    // book.EXPIRED used in the offline branch.
                    String expired = ResponseParser.parseExpired(response);
                    final String bid = book.BID;
                    openBookIfNotExpired(context, expired, bid,
                            AppConstants.getBookDir(book.STORAGE, bid, book.XML_URL));
                    dialog.dismiss();
                }

                @Override
                public void onError(int code, String message) {
                    activation.handleError(code);
                    dialog.dismiss();
                }
            });
        } else {
            final String bid = book.BID;
            openBookIfNotExpired(context, book.EXPIRED, bid,
                    AppConstants.getBookDir(book.STORAGE, bid, book.XML_URL));
        }
    }

    private static void openBookDelayed(final Context context, final String bid, final String bookDir) {
        // A Handler built without a Looper binds to the calling thread's looper, so this must run
        // on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BookLauncher.openBook(context, bid, bookDir);
            }
        }, 32);
    }

    /* open book directly with bid, bookDir */
    public static void start(Context context, String bid, final String bookDir) {
        // Skips the status and expiry checks that the Book overload applies.
        openBook(context, bid, bookDir);
    }
}
