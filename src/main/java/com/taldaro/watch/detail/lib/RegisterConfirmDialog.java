/*
 * Builds a dialog shown on leaving an unsent registration. The positive button posts a register
 * marker on the event bus and leaves the screen open. The negative button discards the
 * registration by finishing the screen.
 */
package com.taldaro.watch.detail.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.taldaro.event.EventBus;
import com.taldaro.m.model.CountHolders;
import com.taldaro.travalloon.R;

public class RegisterConfirmDialog extends AlertDialog.Builder {

    public RegisterConfirmDialog(final Context context) {
        super(context);
        setCancelable(true);
        setMessage(context.getString(R.string.ask_register_back_button));
        setPositiveButton(context.getResources().getString(R.string.ask_register_submit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                EventBus.post(new CountHolders.RegisterConfirmMarker());
            }
        });
        // The context is cast to Activity here, so this dialog must be built from one.
        setNegativeButton(context.getResources().getString(R.string.ask_register_discard), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }
        });
    }
}
