/*
 * Prepares a light-themed AlertDialog builder with a message and a negative button that only
 * dismisses the dialog, leaving the caller to add more and then create or show it.
 */
package com.taldaro.util;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;


public class DialogBuilder {

    public static AlertDialog.Builder build(final Context context, int descriptionId, int dismissMsgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog);
        builder.setMessage(descriptionId).setNegativeButton(dismissMsgId, (DialogInterface dialog, int id) -> dialog.dismiss());
        return builder;
    }
}
