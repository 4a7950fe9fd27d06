/*
 * Bitmap helpers for image views. One frees the bitmap an ImageView shows; the other builds a new
 * bitmap with a mirrored, fading copy under the original.
 */
package com.taldaro.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class BitmapRecycler {
    private static final int REFLECTION_GAP = 4;

    /** Takes the bitmap out of the view and frees it. */
    public static void recycle(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // The view is cleared first, so it no longer refers to the bitmap when the bitmap is
        // recycled.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /** The image with a fading mirror of its lower third below it. */
    public static Bitmap addReflection(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Example: a 300-pixel-high image gives a 100-pixel reflection and a 404-pixel result (300
        // + 4 gap + 100).
        int reflectionHeight = height / 3;

        Matrix flip = new Matrix();
        flip.preScale(1, -1);
        // Scaling y by -1 turns the bottom third upside down as it is copied.
        Bitmap reflection = Bitmap.createBitmap(image, 0, height - reflectionHeight, width, reflectionHeight, flip, false);

        Bitmap result = Bitmap.createBitmap(width, height + REFLECTION_GAP + reflectionHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(image, 0, 0, null);
        canvas.drawBitmap(reflection, 0, height + REFLECTION_GAP, null);
        // Only the temporary flipped copy is freed here; the caller's image is left as it is.
        reflection.recycle();

        Paint fade = new Paint();
        fade.setShader(new LinearGradient(0, height, 0, result.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
        // DST_IN keeps the reflection pixels already drawn and multiplies their alpha by the
        // gradient. The gradient runs from alpha 0x70 (about 44%) down to fully transparent at the
        // bottom edge.
        fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, height + REFLECTION_GAP, width, result.getHeight(), fade);
        return result;
    }
}
