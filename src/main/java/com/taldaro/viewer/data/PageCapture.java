package com.taldaro.viewer.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a page capture to a file: JPEG when the name ends with ".jpg", else PNG.
 */
public class PageCapture {

    /** Saves the bitmap and recycles it; false when there is nothing to save or the write fails. */
    public static boolean take(Bitmap bitmap, String file) {
        if (bitmap == null || bitmap.isRecycled() || file == null) {
            return false;
        }
        boolean saved = false;
        try {
            File target = new File(file);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(target);
            boolean jpeg = file.toLowerCase().endsWith(".jpg") || file.toLowerCase().endsWith(".jpeg");
            saved = bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap.recycle();
        return saved;
    }

    /**
     * Draws the view as it shows; with fullPage a scrolling view is drawn whole (its first child).
     */
    public static boolean take(View view, String file, boolean fullPage) {
        if (view == null) {
            return false;
        }
        if (fullPage && view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return take(bitmap, file);
    }
}
