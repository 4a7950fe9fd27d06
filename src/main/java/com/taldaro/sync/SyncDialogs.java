/*
 * Shows the sync and recording confirmation dialogs. Each public method passes fixed string
 * resources and a caller callback to one builder that handles an optional title and an optional
 * second button. Every button dismisses its dialog before invoking the callback, so callbacks
 * never need to dismiss it themselves.
 */
package com.taldaro.sync;


import com.taldaro.travalloon.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;


public class SyncDialogs {

    /**
     * Sentinel for both an absent title and an absent negative button; it is not a valid resource
     * id.
     */
    private static final int NO_TITLE = -1;

    private static void showDialog(Context context,
                                   int title, int message,
                                   int positive, int negative,
                                   final DialogInterface.OnClickListener positiveListener,
                                   final DialogInterface.OnClickListener negativeListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Only the title is optional; the message and the positive button have no such check, so
        // they must be real resources.
        if (title != NO_TITLE)
            builder.setTitle(title);

        builder.setMessage(message);

        // The positive button is always added; a null listener only closes the dialog.
        builder.setPositiveButton(positive, (dialog, which) -> {
            dialog.dismiss();
            if (positiveListener != null)
                positiveListener.onClick(dialog, which);
        });

        // NO_TITLE here gives a single-button dialog.
        if (negative != NO_TITLE) {
            builder.setNegativeButton(negative, (dialog, which) -> {
                dialog.dismiss();
                if (negativeListener != null)
                    negativeListener.onClick(dialog, which);
            });
        }

        // Create the AlertDialog
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Continue only closes the dialog; doCancel runs on the negative cancel button.
     */
    public static void askCancelUpload(Context context, DialogInterface.OnClickListener doCancel) {
        showDialog(context,
                R.string.sync_recording_ask_cancel_upload_title,
                R.string.sync_recording_ask_cancel_upload,
                R.string.continues,
                R.string.cancel,
                null,
                doCancel);
    }

    /**
     * Second-step confirmation with the same wiring: the continue button only closes, and the
     * cancel-upload button runs doCancel.
     */
    public static void askReallyCancelUpload(Context context, DialogInterface.OnClickListener doCancel) {
        showDialog(context,
                R.string.sync_recording_really_cancel_upload_title,
                R.string.sync_recording_really_cancel_upload,
                R.string.sync_recording_cancel_continue_button,
                R.string.sync_recording_cancel_upload_button,
                null,
                doCancel);
    }

    /**
     * doUpload runs on OK; cancel only closes.
     */
    public static void askReallyUpload(Context context, DialogInterface.OnClickListener doUpload) {
        showDialog(context,
                R.string.sync_recording_ask_upload_title,
                R.string.sync_recording_ask_upload,
                R.string.okay,
                R.string.cancel,
                doUpload,
                null);
    }

    /**
     * Single OK button with no title; doDelete runs on OK.
     */
    public static void closeDuringUploading(Context context, DialogInterface.OnClickListener doDelete) {
        showDialog(context,
                NO_TITLE,
                R.string.sync_recording_close_during_upload_message,
                R.string.okay,
                NO_TITLE,
                doDelete,
                null);
    }

    /**
     * doDelete runs on OK; cancel only closes.
     */
    public static void deleteRecording(Context context, DialogInterface.OnClickListener doDelete) {
        showDialog(context,
                R.string.sync_recording_delete_title,
                R.string.sync_recording_delete_message,
                R.string.okay,
                R.string.cancel,
                doDelete,
                null);
    }

    /**
     * Single OK button that runs doRetry.
     */
    public static void downloadRecordingMissing(Context context, DialogInterface.OnClickListener doRetry) {
        showDialog(context,
                NO_TITLE,
                R.string.sync_recording_missing_message,
                R.string.okay,
                NO_TITLE,
                doRetry,
                null);
    }

    /**
     * doRetry runs on retry and doCancel on cancel.
     */
    public static void downloadRecordingRetry(Context context, DialogInterface.OnClickListener doRetry, final DialogInterface.OnClickListener doCancel) {
        showDialog(context,
                NO_TITLE,
                R.string.sync_recording_download_failed_message,
                R.string.retry,
                R.string.cancel,
                doRetry,
                doCancel);
    }

    /**
     * Single OK button with no title, running doDismiss.
     */
    public static void exceedMaxRecording(Context context, DialogInterface.OnClickListener doDismiss) {
        showDialog(context,
                NO_TITLE,
                R.string.sync_recording_exceed_message,
                R.string.okay,
                NO_TITLE,
                doDismiss,
                null);
    }

    /**
     * The caller supplies the message resource id; one OK button runs doDismiss.
     */
    public static void networkRequired(Context context, int message, DialogInterface.OnClickListener doDismiss) {
        showDialog(context,
                NO_TITLE,
                message,
                R.string.okay,
                NO_TITLE,
                doDismiss,
                null);

    }

    /**
     * Retry runs doRetry; cancel only closes, since no negative listener is passed.
     */
    public static void uploadRecordingRetry(Context context, final DialogInterface.OnClickListener doRetry) {
        showDialog(context,
                NO_TITLE,
                R.string.sync_recording_upload_failed_message,
                R.string.retry,
                R.string.cancel,
                doRetry,
                null);
    }
}
