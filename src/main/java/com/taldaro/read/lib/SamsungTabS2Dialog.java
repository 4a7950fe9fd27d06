/*
 * Builds a titled two-button dialog around the code activation described below. Go closes the
 * dialog right after starting activation or LaunchStarter, without waiting for a result, and Later
 * only dismisses it. The spinner dialog and CodeRedeemer are created once per builder, before any
 * button is pressed.
 */
package com.taldaro.read.lib;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.taldaro.media.InputValidator;
import com.taldaro.read.CodeRedeemer;
import com.taldaro.session.LaunchStarter;
import com.taldaro.travalloon.R;
import com.taldaro.view.ImmersiveSpinnerDialog;

/**
 * Offers to activate a bundled access code.
 * Browsing users are sent to {@link LaunchStarter} instead.
 */

public class SamsungTabS2Dialog extends AlertDialog.Builder {

    private ImmersiveSpinnerDialog progressDialog;
    private CodeRedeemer codeActivator;
    private Context context;

    public SamsungTabS2Dialog(Context context) {
        super(context);
        this.context = context;

        progressDialog = new ImmersiveSpinnerDialog(this.context);
        codeActivator = new CodeRedeemer(this.context);

        setTitle(R.string.samsung_tab_s2_dialog_title);

        setPositiveButton(R.string.samsung_tab_s2_dialog_go, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!InputValidator.isBrowsingUser(SamsungTabS2Dialog.this.context)) {
                    // The code string is passed as written to CodeRedeemer.activateCode.
                    codeActivator.activateCode("YOUR_ACCESS_CODE");
                } else {
                    LaunchStarter.start(SamsungTabS2Dialog.this.context);
                }

                dialog.dismiss();
            }
        });

        setNegativeButton(R.string.samsung_tab_s2_dialog_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private void dismissProgress() {
        // Dismisses only a spinner that is showing, so repeated calls do nothing.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showProgress() {
        // Shows only a spinner that is not already showing, so repeated calls do nothing.
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
    }
}
