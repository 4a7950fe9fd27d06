/*
 * Thin static wrappers around Picasso that load images from files, resources or URLs into
 * ImageViews, optionally with a placeholder, a square size limit or a transformation, plus a
 * prefetch with no target. The URL overloads that take a placeholder show it directly for a null
 * or empty URL instead of starting a request. RoundRectTransform supplies rounded corners to the
 * transformation overload.
 */
package com.taldaro.wrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

public class Baskia {

	public static void load(Context context, ImageView imageView, File file) {
		Picasso.with(context).load(file).into(imageView);
	}

	/**
	 * Same as the URL-with-placeholder load, but noFade makes the image appear without Picasso's
	 * fade-in.
	 */
	public static void quick(Context context, ImageView imageView, String url, int placeHolder) {
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(placeHolder);
		} else {
			Picasso.with(context).load(url).noFade().placeholder(placeHolder).into(imageView);
		}
	}

	public static void load(Context context, ImageView imageView, File file, int placeHolder) {
		Picasso.with(context).load(file).placeholder(placeHolder).into(imageView);
	}

	/**
	 * Scales the image to fit inside a size-by-size box and keeps the aspect ratio, so a 400x200
	 * file with size 100 ends up 100x50.
	 */
	public static void load(Context context, ImageView imageView, File file, int placeHolder, int size) {
		Picasso.with(context).load(file).placeholder(placeHolder).centerInside().resize(size, size).into(imageView);
	}

	public static void load(Context context, ImageView imageView, int resourceId) {
		Picasso.with(context).load(resourceId).into(imageView);
	}

	public static void load(Context context, ImageView imageView, String url) {
		Picasso.with(context).load(url).into(imageView);
	}

	public static void load(Context context, ImageView imageView, String url, int placeHolder) {
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(placeHolder);
		} else {
			Picasso.with(context).load(url).placeholder(placeHolder).into(imageView);
		}
	}

	/**
	 * Downloads into Picasso's cache with no target; the callback reports success or failure.
	 */
	public static void fetch(Context context, String url, Callback callback) {
		Picasso.with(context).load(url).fetch(callback);
	}

	public static void load(Context context, ImageView imageView, String url, Transformation transformation, int placeHolder) {
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(placeHolder);
		} else {
			Picasso.with(context).load(url).transform(transformation).placeholder(placeHolder).into(imageView);
		}
	}

	public static class RoundRectTransform implements Transformation {

		private static final float DEFAULT_RADIUS = 6.0f;

		private float radius = DEFAULT_RADIUS;

		public RoundRectTransform(float radius) {
			this.radius = radius;
		}

		@Override
		public Bitmap transform(Bitmap source) {
			int width = source.getWidth();
			int height = source.getHeight();

			Bitmap roundCornered = Bitmap.createBitmap(width, height, source.getConfig());
			Canvas canvas = new Canvas(roundCornered);

			Paint paint = new Paint();
			paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			paint.setAntiAlias(true);

			RectF rect = new RectF(0, 0, width, height);

			canvas.drawRoundRect(rect, radius /* x radius */,
			                     radius /* y radius */,
			                     paint /* fill the canvas with the supplied paint */);

			// Picasso requires the source to be recycled when a different bitmap is returned; do
			// not touch source after this.
			source.recycle();
			return roundCornered;
		}

		@Override
		public String key() {
			return "RoundRectTransform(radius=" + radius + ")";
		}
	}
}
