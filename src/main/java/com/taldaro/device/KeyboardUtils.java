/*
 * Shows and hides the soft keyboard through the system InputMethodManager. The two-argument forms
 * delegate to the flag-taking forms with default flags.
 */
package com.taldaro.device;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    public static boolean close(Context context, View view) {
        return close(context, view, 0);
    }

    public static void open(Context context, EditText view) {
        open(context, view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Returns false without touching the input method when either argument is null; otherwise
     * returns whatever hideSoftInputFromWindow reports for the view's window token.
     */
    public static boolean close(Context context, View view, int flags) {
        if (context == null || view == null) {
            return false;
        }

        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        return inputManager.hideSoftInputFromWindow(view.getWindowToken(), flags);
    }

    /**
     * Does nothing on a null context or view.
     */
    public static void open(Context context, EditText view, int flags) {
        if (context == null || view == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, flags);
    }
}
