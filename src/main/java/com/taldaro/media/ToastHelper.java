/*
 * Shows the network connection error message as a long toast.
 */
package com.taldaro.media;

import android.content.Context;
import android.widget.Toast;

import com.taldaro.travalloon.R;

public class ToastHelper {

    public static void networkError(Context context) {
        Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
    }
}
