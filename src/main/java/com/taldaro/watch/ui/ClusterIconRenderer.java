/*
 * Draws map markers for CityLocation items. A single location gets a fixed pin, and a group of two
 * or more gets a background bitmap in one of three sizes with the item count drawn on top. The
 * constructor converts the dp sizes to pixels, decodes the three backgrounds and prepares a bold,
 * centered paint. The clustering library then calls the render hooks, and onBeforeClusterRendered
 * builds a fresh labeled bitmap for each cluster.
 */
package com.taldaro.watch.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taldaro.device.ScreenUtils;
import com.taldaro.model.CityLocation;
import com.taldaro.travalloon.R;

public class ClusterIconRenderer extends com.google.maps.android.clustering.view.DefaultClusterRenderer<CityLocation> {

    private Bitmap smallBitmap;
    private Bitmap mediumBitmap;
    private Bitmap largeBitmap;
    private Paint textPaint;
    /**
     * The text sizes and textY hold dp values until the constructor overwrites them with pixels.
     * All three text sizes are equal, so only the background changes with the count.
     */
    private float largeTextSize = 12;
    private float mediumTextSize = 12;
    private float smallTextSize = 12;
    private float textY = 13;
    private BitmapDescriptor pinIcon;

    @SuppressLint("InflateParams")
    public ClusterIconRenderer(Context context, GoogleMap map, com.google.maps.android.clustering.ClusterManager<CityLocation> clusterManager) {
        super(context, map, clusterManager);
        largeTextSize = ScreenUtils.dpToPx(context, largeTextSize);
        mediumTextSize = ScreenUtils.dpToPx(context, mediumTextSize);
        smallTextSize = ScreenUtils.dpToPx(context, smallTextSize);
        textY = ScreenUtils.dpToPx(context, textY);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // inMutable lets the decoded bitmaps be drawn on, and it is set only on API 11 and up,
        // where the option exists. RGB_565 uses 2 bytes per pixel and has no alpha channel.
        if (Build.VERSION.SDK_INT >= 11) {
            options.inMutable = true;
        }
        pinIcon = BitmapDescriptorFactory.fromResource(R.drawable.watch_video_pin_off);
        smallBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_video_cluster_1, options);
        mediumBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_video_cluster_2, options);
        largeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_video_cluster_3, options);

        textPaint = new Paint();
        textPaint.setColor(context.getResources().getColor(R.color.watch_marker_text_color));
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
    }

    private String countLabel(int count) {
        // Counts of 100 or more share one label, so 250 shows "100+".
        return (count >= 100) ? "100+" : String.valueOf(count);
    }

    private float textSizeFor(int count) {
        // The bands match createClusterBitmap: 1–9 use the small size, 10–99 the medium and 100
        // and up the large.
        return (count >= 100) ? largeTextSize : (count >= 10) ? mediumTextSize : smallTextSize;
    }

    private Bitmap createClusterBitmap(int count) {
        // A count of 7 picks the small background, 42 the medium and 250 the large.
        Bitmap bitmap = (count < 10) ? Bitmap.createBitmap(smallBitmap) : (count < 100) ? Bitmap.createBitmap(mediumBitmap) : Bitmap.createBitmap(largeBitmap);
        Canvas canvas = new Canvas(bitmap);
        // One Paint serves every count, so its size is set again before each draw.
        textPaint.setTextSize(textSizeFor(count));
        // With CENTER alignment, an x of half the width centers the label, and textY is a fixed
        // pixel baseline shared by all three backgrounds.
        canvas.drawText(countLabel(count), bitmap.getWidth() * 0.5f, textY, textPaint);
        return bitmap;
    }

    @Override
    protected boolean shouldRenderAsCluster(com.google.maps.android.clustering.Cluster<CityLocation> cluster) {
        // A cluster of one is drawn as a plain pin through onBeforeClusterItemRendered.
        return (cluster.getSize() > 1);
    }

    @Override
    protected void onBeforeClusterItemRendered(CityLocation item, MarkerOptions markerOptions) {
        markerOptions.icon(pinIcon);
    }

    @Override
    protected void onBeforeClusterRendered(com.google.maps.android.clustering.Cluster<CityLocation> cluster, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createClusterBitmap(cluster.getSize())));
    }

}
