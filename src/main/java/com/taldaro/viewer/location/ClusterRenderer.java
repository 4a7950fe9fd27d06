/*
 * Renders place markers for the clustering library. A lone place gets a pin icon, and any group of
 * two or more gets a badge image with the item count drawn on it. The constructor converts the dp
 * sizes to pixels and decodes three badge backgrounds once. onBeforeClusterRendered then builds a
 * new labelled bitmap for each cluster through createClusterBitmap, which picks the background,
 * text size and label from the count. The single textPaint is shared, and its size is reset on
 * each call.
 */
package com.taldaro.viewer.location;


import com.taldaro.travalloon.R;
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

public class ClusterRenderer extends com.google.maps.android.clustering.view.DefaultClusterRenderer<PlaceItem> {
	private BitmapDescriptor clusterPinIcon;

	private Bitmap smallClusterBitmap;
	private Bitmap mediumClusterBitmap;
	private Bitmap largeClusterBitmap;

	/**
	 * These sizes start in dp and are converted to pixels in the constructor. All three tiers are
	 * 12 dp.
	 */
	private float largeTextSize = 12;
	private float mediumTextSize = largeTextSize;
	private float smallTextSize = largeTextSize;
	/**
	 * Baseline of the count text, measured from the top of the badge; 13 dp before conversion.
	 */
	private float textY = 13;

	private Paint textPaint;

	@SuppressLint("InflateParams")
	public ClusterRenderer(Context context, GoogleMap googleMap,
			com.google.maps.android.clustering.ClusterManager<PlaceItem> clusterManager) {
		super(context, googleMap, clusterManager);

		largeTextSize = ScreenUtils.dpToPx(context, largeTextSize);
		mediumTextSize = ScreenUtils.dpToPx(context, mediumTextSize);
		smallTextSize = ScreenUtils.dpToPx(context, smallTextSize);
		textY = ScreenUtils.dpToPx(context, textY);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		// A Canvas can only draw on a mutable bitmap, and the inMutable option exists from API 11.
		if (Build.VERSION.SDK_INT >= 11) {
			options.inMutable = true;
		}

		clusterPinIcon = BitmapDescriptorFactory.fromResource(R.drawable.viewer_map_cluster_pin);
		smallClusterBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.viewer_map_cluster_1, options);
		mediumClusterBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.viewer_map_cluster_2, options);
		largeClusterBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.viewer_map_cluster_3, options);

		textPaint = new Paint();
		textPaint.setColor(context.getResources().getColor(R.color.black));
		textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
	}

	private String formatCount(int count) {
		// Counts of 100 or more all read "100+".
		if (count >= 100) {
			return "100+";
		}

		return String.valueOf(count);
	}

	private float textSizeFor(int count) {
		if (count >= 100) {
			return largeTextSize;
		}
		if (count >= 10) {
			return mediumTextSize;
		}
		return smallTextSize;
	}

	private Bitmap createClusterBitmap(int count) {
		Bitmap background;

		// Tiers are 1–9 small, 10–99 medium, and 100 and up large. Example: a cluster of 42 gets
		// the medium background, the medium text size and the label "42", centred at half the
		// bitmap width.
		if (count < 10) {
			background = smallClusterBitmap;
		} else if (count < 100) {
			background = mediumClusterBitmap;
		} else {
			background = largeClusterBitmap;
		}

		Bitmap bitmap = Bitmap.createBitmap(background);
		Canvas canvas = new Canvas(bitmap);
		// The paint is shared across clusters, so its size is set on every call before drawing.
		textPaint.setTextSize(textSizeFor(count));

		canvas.drawText(formatCount(count), bitmap.getWidth() * .5f, textY, textPaint);
		return bitmap;
	}

	@Override
	protected boolean shouldRenderAsCluster(com.google.maps.android.clustering.Cluster<PlaceItem> cluster) {
		// Any two places form a cluster badge; a single place is drawn with the pin.
		return cluster.getSize() > 1;
	}

	@Override
	protected void onBeforeClusterItemRendered(PlaceItem item, MarkerOptions markerOptions) {
		// Every individual place uses the same pin icon.
		markerOptions.icon(clusterPinIcon);
	}

	@Override
	protected void onBeforeClusterRendered(com.google.maps.android.clustering.Cluster<PlaceItem> cluster, MarkerOptions markerOptions) {
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createClusterBitmap(cluster.getSize())));
	}
}
