/*
 * Builds a cancelable two-button dialog for leaving the register screen, where submitting hands
 * control to EventBus subscribers and discarding closes the screen.
 */
package com.taldaro.mingle.register.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.taldaro.m.model.ContentHolders;
import com.taldaro.event.EventBus;
import com.taldaro.travalloon.R;

/**
 * Shows the same message as CancelRegisterDialog. The positive button posts SubmitRegisterMarker
 * and leaves the activity open.
 */
public class SubmitRegisterDialog extends AlertDialog.Builder {
    public SubmitRegisterDialog(final Context context) {
        super(context);
        setCancelable(true);

        setMessage(context.getString(R.string.ask_register_back_button));

        setPositiveButton(context.getResources().getString(R.string.ask_register_submit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing here ends the screen; whoever handles SubmitRegisterMarker decides what
                // follows, and the dialog closes by itself after the button click.
                EventBus.post(new ContentHolders.SubmitRegisterMarker());
            }
        });
        // Discard finishes the hosting activity without posting any event; the cast requires
        // context to be an Activity.
        setNegativeButton(context.getResources().getString(R.string.ask_register_discard), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }
        });
    }
}
