/*
 * Renders map markers for LinkData items: a group of two or more becomes a badge with its count
 * drawn on it, and a single item gets a fixed pin icon. The constructor converts text sizes from
 * dp to pixels, decodes three background bitmaps and sets up one shared Paint. For each cluster,
 * createClusterBitmap picks a background by count tier (below 10, below 100, 100 and up), draws
 * the formatted count at the tier's text size, and the result becomes the marker icon.
 */
package com.taldaro.vallooncard.dialog;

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
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.taldaro.device.ScreenUtils;
import com.taldaro.model.LinkData;
import com.taldaro.travalloon.R;

public class ClusterRenderer extends DefaultClusterRenderer<LinkData> {
	/**
	 * These sizes start in dp and are replaced by pixel values in the constructor; all three tiers
	 * use 12dp.
	 */
	private float largeTextSize = 12;
	private float mediumTextSize = 12;
	private float smallTextSize = 12;
	/**
	 * Baseline y of the count text, also converted from dp to pixels.
	 */
	private float textY = 13;


	private Bitmap smallBitmap;
	private Bitmap mediumBitmap;
	private Bitmap largeBitmap;
	private Paint textPaint;
	private BitmapDescriptor singleIcon;

	@SuppressLint("InflateParams")
	public ClusterRenderer(Context context, GoogleMap map, ClusterManager<LinkData> clusterManager) {
		super(context, map, clusterManager);

		largeTextSize = ScreenUtils.dpToPx(context, largeTextSize);
		mediumTextSize = ScreenUtils.dpToPx(context, mediumTextSize);
		smallTextSize = ScreenUtils.dpToPx(context, smallTextSize);
		textY = ScreenUtils.dpToPx(context, textY);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel and has no alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// inMutable exists only from API 11; it is set so that a Canvas can draw on the decoded
		// bitmaps.
		if (Build.VERSION.SDK_INT >= 11) {
			options.inMutable = true;
		}

		singleIcon = BitmapDescriptorFactory.fromResource(R.drawable.vc_map_cluster_pin);

		smallBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.vc_map_cluster_1, options);
		mediumBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.vc_map_cluster_2, options);
		largeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.vc_map_cluster_3, options);

		textPaint = new Paint();
		textPaint.setColor(context.getResources().getColor(R.color.watch_marker_text_color));
		textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
	}

	private String formatCount(int count) {
		String clusterMax = "100+";
		// Counts of 100 or more all show the capped label, so 100 and 250 look the same.
		if (count >= 100) {
			return clusterMax;
		}

		return String.valueOf(count);
	}

	/**
	 * Uses the same thresholds as createClusterBitmap: for example, 7 gets the small size, 42 the
	 * medium size and 150 the large size.
	 */
	private float textSizeFor(int count) {
		if (count >= 100) {
			return largeTextSize;
		} else if (count >= 10) {
			return mediumTextSize;
		} else {
			return smallTextSize;
		}
	}

	private Bitmap createClusterBitmap(int count) {
		Bitmap circle;
		if (count < 10) {
			circle = Bitmap.createBitmap(smallBitmap);
		} else if (count < 100) {
			circle = Bitmap.createBitmap(mediumBitmap);
		} else {
			circle = Bitmap.createBitmap(largeBitmap);
		}

		Canvas canvas = new Canvas(circle);

		// The paint is shared by all badges, so its size is set again before each draw.
		textPaint.setTextSize(textSizeFor(count));
		// Half the width with CENTER alignment centres the text horizontally, while textY gives
		// every tier the same baseline.
		canvas.drawText(formatCount(count), circle.getWidth() * 0.5f, textY, textPaint);

		return circle;
	}

	@Override
	protected boolean shouldRenderAsCluster(Cluster<LinkData> cluster) {
		// A single item keeps the plain pin; two or more items become a count badge.
		return cluster.getSize() > 1;
	}

	@Override
	protected void onBeforeClusterItemRendered(LinkData item, MarkerOptions markerOptions) {
		markerOptions.icon(singleIcon);
	}

	@Override
	protected void onBeforeClusterRendered(Cluster<LinkData> cluster, MarkerOptions markerOptions) {
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createClusterBitmap(cluster.getSize())));
	}
}
