/*
 * Builds a cancelable two-button prompt for leaving an unsaved profile edit: submit hands off to
 * an event subscriber, and discard closes the activity without saving.
 */
package com.taldaro.profile.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.taldaro.event.EventBus;
import com.taldaro.m.model.ProfileHolders;
import com.taldaro.travalloon.R;

/**
 * Asks before leaving with unsaved edits. Submit only posts SubmitProfileMarker and does not finish
 * here.
 */
public class BackConfirmDialog extends AlertDialog.Builder {

    /**
     * context must be an Activity, because the discard button casts it to Activity to finish it.
     */
    public BackConfirmDialog(final Context context) {
        super(context);
        setCancelable(true);
        setMessage(context.getString(R.string.ask_register_back_button));
        setPositiveButton(context.getResources().getString(R.string.profile_edit_submit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing is closed or saved here; the subscriber for SubmitProfileMarker decides
                // what happens next.
                EventBus.post(new ProfileHolders.SubmitProfileMarker());
            }
        });
        setNegativeButton(context.getResources().getString(R.string.profile_edit_discard), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity)context).finish();
            }
        });
    }
}
