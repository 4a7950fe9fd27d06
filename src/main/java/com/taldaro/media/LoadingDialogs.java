/*
 * Shows indeterminate progress dialogs with an empty title. Each is displayed as soon as it is
 * created and returned so the caller can dismiss it later. For cancelable dialogs, a key listener
 * lets the back key close them. One variant instead asks for confirmation in an AlertDialog and
 * cancels the progress dialog only when the user confirms.
 */
package com.taldaro.media;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.taldaro.travalloon.R;

public class LoadingDialogs {

    private static ProgressDialog createProgressDialog(Context context, String message,
                                                       boolean cancelable) {
        // This show overload builds a non-cancelable dialog, so the key listener below is what
        // lets the back key close it.
        ProgressDialog dialog = ProgressDialog.show(context, "", message, true);
        if (cancelable) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent e) {
                    // Both the down and up events of the back key reach this listener. The first
                    // one dismisses the dialog, and returning true consumes the key.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialogInterface.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
        return dialog;
    }

    /**
     * Cancelable by the back key by default.
     */
    public static ProgressDialog show(Context context, int resId) {
        return createProgressDialog(context, context.getString(resId), true);
    }

    public static ProgressDialog show(Context context, int resId, boolean cancelable) {
        return createProgressDialog(context, context.getString(resId), cancelable);
    }

    /**
     * resId is the progress message. message is a string resource id for the confirmation prompt.
     */
    public static ProgressDialog show(final Context context, final int resId, final int message,
                                      boolean cancelable) {
        ProgressDialog dialog = ProgressDialog.show(context, "", context.getString(resId), true);
        if (cancelable) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(final DialogInterface progressDialog,
                                     int keyCode, KeyEvent event) {
                    // Reacting only to ACTION_DOWN stops a single back press from opening two
                    // confirmation dialogs.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            new AlertDialog.Builder(context)
                                    .setMessage(message)
                                    .setPositiveButton(R.string.watch_report_cancel_upload_ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // cancel progress dialog
                                                    progressDialog.dismiss();
                                                    // Calling cancel() after dismiss() still notifies
                                                    // any cancel listener registered on the progress
                                                    // dialog.
                                                    progressDialog.cancel();
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setNegativeButton(R.string.watch_report_cancel_upload_cancel,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        return dialog;
    }

    public static ProgressDialog show(Context context, String message) {
        return createProgressDialog(context, message, true);
    }

}
