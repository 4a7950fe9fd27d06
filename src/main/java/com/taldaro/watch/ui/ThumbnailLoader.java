/*
 * Loads YouTube thumbnails into thumbnail views and caches each loaded image as a Bitmap keyed by
 * video ID, so it can later be served as PNG bytes. When a view finishes initializing, its loader
 * is stored per view and asked for the video ID held in the view's tag. The loaded drawable is
 * then converted and cached. Failures show a no-thumbnail image, and releaseLoaders frees every
 * loader collected so far.
 */
package com.taldaro.watch.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.taldaro.travalloon.R;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class ThumbnailLoader implements YouTubeThumbnailView.OnInitializedListener, YouTubeThumbnailLoader.OnThumbnailLoadedListener {

    private Map<YouTubeThumbnailView, YouTubeThumbnailLoader> loaders = new HashMap<>();
    private Map<String, Bitmap> thumbnails = new HashMap<>();
    private Bitmap lastBitmap;

    /**
     * A BitmapDrawable hands back its own bitmap, and any other drawable is rendered at its
     * intrinsic size into a new ARGB_8888 bitmap.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    public Map<YouTubeThumbnailView, YouTubeThumbnailLoader> getLoaders() {
        // Returns the live map, so callers see and change the same entries.
        return loaders;
    }

    /**
     * Returns null until that video's thumbnail has loaded. PNG is lossless, so the quality of 100
     * has no effect.
     */
    public byte[] getThumbData(String videoId) {
        byte[] bytesToSend = null;
        Bitmap bmThumbnail = thumbnails.get(videoId);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (bmThumbnail != null) {
            bmThumbnail.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bytesToSend = bos.toByteArray();
        }
        return bytesToSend;
    }

    @Override
    public void onInitializationFailure(YouTubeThumbnailView baseView, YouTubeInitializationResult errorReason) {
        baseView.setImageResource(R.drawable.no_thumbnail);
    }

    @Override
    public void onInitializationSuccess(YouTubeThumbnailView baseView, YouTubeThumbnailLoader loader) {
        loaders.put(baseView, loader);
        // The view's tag must be the video ID String set before initialization, or the cast fails.
        String videoId = (String) baseView.getTag();
        baseView.setImageResource(R.drawable.loading_thumbnail);
        // This object is registered as the listener so that onThumbnailLoaded caches the result
        // under its video ID.
        loader.setOnThumbnailLoadedListener(this);
        loader.setVideo(videoId);
    }

    @Override
    public void onThumbnailError(YouTubeThumbnailView thumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
        thumbnailView.setImageResource(R.drawable.no_thumbnail);
    }

    @Override
    public void onThumbnailLoaded(YouTubeThumbnailView thumbnailView, String videoId) {
        thumbnails.put(videoId, toBitmap(thumbnailView.getDrawable()));
    }

    public void releaseLoaders() {
        for (YouTubeThumbnailLoader loader : loaders.values()) {
            loader.release();
        }
    }

}
