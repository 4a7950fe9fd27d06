/*
 * Thin wrappers that read a color or a drawable resource through ContextCompat, which handles
 * differences between platform versions.
 */
package com.taldaro.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class ColorUtils {

    public static int color(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
