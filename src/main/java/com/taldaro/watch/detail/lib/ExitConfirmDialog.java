/*
 * Builds a dialog asking whether to leave the screen. Confirming posts an exit marker on the event
 * bus and finishes the hosting screen, so the context must be an Activity. Declining only
 * dismisses the dialog, and the screen stays open.
 */
package com.taldaro.watch.detail.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.taldaro.event.EventBus;
import com.taldaro.m.model.CountHolders;
import com.taldaro.travalloon.R;

public class ExitConfirmDialog extends AlertDialog.Builder {

    public ExitConfirmDialog(final Context context) {
        // Back-press cancelling is allowed, which closes the dialog without posting anything.
        super(context);
        setCancelable(true);
        setMessage(context.getString(R.string.ask_register_back_button));
        setPositiveButton(context.getResources().getString(R.string.ask_register_submit_cancel_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // ExitConfirmMarker is posted before the activity finishes.
                EventBus.post(new CountHolders.ExitConfirmMarker());

                ((Activity) context).finish();
            }
        });
        setNegativeButton(context.getResources().getString(R.string.ask_register_submit_cancel_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
