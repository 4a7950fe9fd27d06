/*
 * Draws map markers for CityLocation items. Single items get one fixed pin icon, and groups of two
 * or more get a badge whose background is picked by count band (under 10, under 100, 100 and up),
 * with the count drawn centred on it. Text sizes and the baseline are converted once from dp to
 * pixels in the constructor. The three backgrounds and one shared Paint are built once and reused
 * for every cluster.
 */
package com.taldaro.m.map;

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
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.taldaro.model.CityLocation;
import com.taldaro.travalloon.R;
import com.taldaro.device.ScreenUtils;

public class ClusterRenderer extends DefaultClusterRenderer<CityLocation> {
    private BitmapDescriptor singlePinIcon;
    private Bitmap smallClusterBitmap;
    private Bitmap mediumClusterBitmap;
    private Bitmap largeClusterBitmap;
    private Paint clusterTextPaint;

    // label text size in px
    private float largeTextSize = 12;
    private float mediumTextSize = 12;
    private float smallTextSize = 12;
    /**
     * Distance from the top of the bitmap to the text baseline. Like the three sizes above, it
     * starts as a dp value and holds pixels only after the constructor converts it.
     */
    private float textBaseline = 13;

    @SuppressLint("InflateParams")
    public ClusterRenderer(Context context, GoogleMap map, ClusterManager<CityLocation> clusterManager) {
        super(context, map, clusterManager);
        this.largeTextSize = ScreenUtils.dpToPx(context, this.largeTextSize);
        this.mediumTextSize = ScreenUtils.dpToPx(context, this.mediumTextSize);
        this.smallTextSize = ScreenUtils.dpToPx(context, this.smallTextSize);
        this.textBaseline = ScreenUtils.dpToPx(context, this.textBaseline);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel and has no alpha channel. inMutable exists only from
        // API 11, hence the version check.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            options.inMutable = true;
        }
        this.singlePinIcon = BitmapDescriptorFactory.fromResource(R.drawable.watch_video_pin_off);
        this.smallClusterBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_video_cluster_1, options);
        this.mediumClusterBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_video_cluster_2, options);
        this.largeClusterBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_video_cluster_3, options);

        this.clusterTextPaint = new Paint();
        this.clusterTextPaint.setColor(context.getResources().getColor(R.color.watch_marker_text_color));
        this.clusterTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        this.clusterTextPaint.setTextAlign(Paint.Align.CENTER);
        this.clusterTextPaint.setAntiAlias(true);
    }

    /**
     * Caps the label, so 250 gives "100+" and 42 gives "42".
     */
    private String countLabel(int size) {
        if(size >= 100) {
            return "100+";
        }
        return String.valueOf(size);
    }

    /**
     * Uses the same bands as createClusterIcon, so 42 picks mediumTextSize. All three sizes start
     * at 12 dp, so the bands differ only if those values change.
     */
    private float textSizeFor(int size) {
        if(size >= 100) {
            return this.largeTextSize;
        } else if(size >= 10) {
            return this.mediumTextSize;
        } else {
            return this.smallTextSize;
        }
    }

    /**
     * For a count of 42, the medium background is chosen, text size is set for that band, and "42"
     * is drawn at half the bitmap width on textBaseline. The Paint is shared, so its size must be
     * set on each call before drawing.
     */
    private Bitmap createClusterIcon(int size) {
        Bitmap bitmap;
        if(size < 10) {
            bitmap = Bitmap.createBitmap(smallClusterBitmap);
        } else if(size < 100) {
            bitmap = Bitmap.createBitmap(mediumClusterBitmap);
        } else {
            bitmap = Bitmap.createBitmap(largeClusterBitmap);
        }
        Canvas canvas = new Canvas(bitmap);

        this.clusterTextPaint.setTextSize(textSizeFor(size));
        canvas.drawText(countLabel(size), bitmap.getWidth() * 0.5f, this.textBaseline, this.clusterTextPaint);
        return bitmap;
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<CityLocation> cluster) {
        // A cluster of one is drawn as the single pin; two or more items are drawn as a counted
        // badge.
        return cluster.getSize() > 1;
    }

    @Override
    protected void onBeforeClusterItemRendered(CityLocation item, MarkerOptions markerOptions) {
        markerOptions.icon(this.singlePinIcon);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<CityLocation> cluster, MarkerOptions markerOptions) {
        // Builds a new bitmap every time a cluster is rendered; nothing here caches icons by
        // count.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createClusterIcon(cluster.getSize())));
    }
}
