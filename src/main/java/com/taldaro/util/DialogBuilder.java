package com.taldaro.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.taldaro.resources.AppResources;

public class DialogBuilder {

    public static AlertDialog.Builder build(final Context context, int descriptionId, int dismissMsgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AppResources.StyleRes.Theme_AppCompat_Light_Dialog);
        builder.setMessage(descriptionId).setNegativeButton(dismissMsgId, (DialogInterface dialog, int id) -> dialog.dismiss());
        return builder;
    }
}
