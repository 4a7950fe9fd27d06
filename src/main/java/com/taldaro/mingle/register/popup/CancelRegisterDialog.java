/*
 * Builds a cancelable confirmation dialog for leaving the register screen: the positive button
 * posts CancelRegisterMarker and closes the activity, while the negative button only dismisses the
 * dialog.
 */
package com.taldaro.mingle.register.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.taldaro.m.model.ContentHolders;
import com.taldaro.event.EventBus;
import com.taldaro.travalloon.R;

public class CancelRegisterDialog extends AlertDialog.Builder {
    public CancelRegisterDialog(final Context context) {
        super(context);
        setCancelable(true);

        setMessage(context.getString(R.string.ask_register_back_button));

        setPositiveButton(context.getResources().getString(R.string.ask_register_submit_cancel_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The event is posted before finish so subscribers hear of the cancel while the
                // activity is still alive; the cast requires context to be an Activity.
                EventBus.post(new ContentHolders.CancelRegisterMarker());
                ((Activity) context).finish();
            }
        });
        setNegativeButton(context.getResources().getString(R.string.ask_register_submit_cancel_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
