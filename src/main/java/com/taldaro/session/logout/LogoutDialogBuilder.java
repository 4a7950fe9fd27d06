/*
 * Builds a cancelable confirmation dialog. Its positive button logs the user out and returns to
 * the launch screen, while its negative button only cancels.
 */
package com.taldaro.session.logout;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.taldaro.travalloon.R;

public class LogoutDialogBuilder extends AlertDialog.Builder {

    private Context context;

    public LogoutDialogBuilder(final Context context) {
        super(context);
        this.context = context;
        // Back press dismisses the dialog without logging out.
        setCancelable(true);
        setMessage(context.getString(R.string.user_logout));
        setPositiveButton(context.getResources().getString(R.string.okay), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logout must run before startLaunchActivity, which finishes the activity; the
                // stored context must be an Activity for that step.
                LogoutHelper logoutHelper = new LogoutHelper(LogoutDialogBuilder.this.context);
                logoutHelper.userLogout();
                logoutHelper.startLaunchActivity();
            }
        });
        setNegativeButton(context.getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }
}
