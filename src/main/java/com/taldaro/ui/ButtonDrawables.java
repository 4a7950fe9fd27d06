/*
 * Loads drawables for buttons and images. Quiz button selectors are built from a pair of PNG
 * assets whose names come from a language prefix, a page code and a button index. Plain drawables
 * and bitmaps are fetched from resources, with a branch on API level. createQuizButton only builds
 * the two asset names and hands them to createStateDrawable, which opens both streams, decodes
 * them and maps the pressed, focused and checked states to the "on" image. Any asset failure
 * yields null instead of an exception, so callers must handle a null selector.
 */
package com.taldaro.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import java.io.InputStream;

public class ButtonDrawables {

    public static StateListDrawable createQuizButton(Context context, String language, String pageNo, int buttonId) {
        // Page "m1" reuses the "m0" assets, so both pages share one set of button images.
        if (pageNo.equals("m1"))
            pageNo = "m0";
        // The index is made one-based and prefixed with "0": language "en", page "p2" and buttonId
        // 0 give "enq_p2_01_on.png".
        String on = language + "q_" + pageNo + "_0" + (buttonId + 1) + "_on.png";
        String off = language + "q_" + pageNo + "_0" + (buttonId + 1) + "_off.png";
        return createStateDrawable(context, on, off);
    }

    // Builds a selector from two asset images: "on" for pressed/focused/checked, "off" otherwise.
    private static StateListDrawable createStateDrawable(Context context, String onFile, String offFile) {
        StateListDrawable stateList = null;
        try {
            InputStream on = context.getAssets().open(onFile);
            InputStream off;
            // If the second asset cannot be opened, the first stream is closed before rethrowing
            // so it is not leaked, and the outer catch then leaves the result null.
            try {
                off = context.getAssets().open(offFile);
            } catch (Exception e) {
                on.close();
                throw e;
            }

            if (on != null && off != null) {
                Drawable onDrawable = Drawable.createFromStream(on, "on");
                Drawable offDrawable = Drawable.createFromStream(off, "off");

                on.close();
                off.close();

                // Order matters: a StateListDrawable picks the first entry whose states match, and
                // the empty set matches every state, so it must be added last as the fallback.
                stateList = new StateListDrawable();
                stateList.addState(new int[]{android.R.attr.state_pressed}, onDrawable);
                stateList.addState(new int[]{android.R.attr.state_focused}, onDrawable);
                stateList.addState(new int[]{android.R.attr.state_checked}, onDrawable);
                stateList.addState(new int[]{}, offDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stateList;
    }

    public static Drawable get(Context context, int resId) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Context.getDrawable exists only from API 21, so older devices go through Resources.
            return context.getResources().getDrawable(resId);
        }
        return context.getDrawable(resId);
    }

    public static Bitmap getBitmap(Context context, int resId) {
        Drawable drawable;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(resId);
        } else {
            drawable = context.getDrawable(resId);
        }
        // The resource must resolve to a BitmapDrawable; a vector or shape drawable makes this
        // cast throw ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap();
    }
}
