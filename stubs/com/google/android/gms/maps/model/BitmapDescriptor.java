// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps):
// a marker image, either a drawable resource or a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Shows this image in the given view (used by the map stand-in to draw a marker). */
    public void applyTo(android.widget.ImageView view) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(resourceId);
        }
    }
}
