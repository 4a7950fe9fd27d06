/*
 * Draws an ImageView's image clipped to a mask drawable, then draws a border and a top-right badge
 * over it, compositing all of these into an offscreen bitmap that is then drawn to the view
 * canvas. The mask, border and badge come from styled attributes or setters. Each setter forces
 * the bitmap to be rebuilt by resetting the cached size. setFrame sizes the drawables on every
 * layout, and onDraw rebuilds the bitmap whenever cacheValid is false or the size changed. The
 * drawable callbacks route redraws and state changes of the three drawables back to this view.
 */
package com.taldaro.view;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.view.ViewCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ProfileView extends ImageView {

    /**
     * Pixels of padding on all sides whenever a border is set, so super.onDraw draws the image
     * inside the border.
     */
    private static final int BORDER_PADDING = 3;

    /**
     * Cleared by setFrame when the frame changes; onDraw rebuilds the bitmap whenever this is
     * false.
     */
    private boolean cacheValid = false;

    private Drawable borderDrawable;
    private Drawable badgeDrawable;
    private Drawable maskDrawable;

    private Rect contentBounds;
    private RectF maskBounds;
    private Rect badgeBounds;

    /**
     * Size of the current cache bitmap; setting these to -1 forces onDraw to rebuild it.
     */
    private int cachedWidth;
    private int cachedHeight;

    /**
     * Badge size from styled attributes; 0 when absent, which gives an empty badge box.
     */
    private int badgeWidth;
    private int badgeHeight;

    /**
     * SRC_IN paint for the mask layer: when the layer is restored, only image pixels over
     * non-transparent mask pixels remain.
     */
    private Paint paint;
    private Bitmap cacheBitmap;

    /**
     * Picasso keeps only a weak reference to a target, so this field keeps it reachable until the
     * load completes; a failed load leaves the badge unchanged.
     */
    private Target badgeTarget = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (bitmap != null) {
                setBadge(new BitmapDrawable(getResources(), bitmap));
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) { }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) { }
    };

    public ProfileView(Context context) {
        this(context, null);
    }

    public ProfileView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public ProfileView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        TypedArray styled = context.obtainStyledAttributes(
                attr, R.styleable.ProfileView, defStyleAttr, 0);

        maskDrawable = styled.getDrawable(R.styleable.ProfileView_maskingDrawable);
        if (maskDrawable != null) {
            // The callback lets the drawable request redraws through invalidateDrawable.
            maskDrawable.setCallback(this);
        }

        borderDrawable = styled.getDrawable(R.styleable.ProfileView_strokeDrawable);
        if (borderDrawable != null) {
            borderDrawable.setCallback(this);
            setPadding(BORDER_PADDING, BORDER_PADDING, BORDER_PADDING, BORDER_PADDING);
        }

        badgeDrawable = styled.getDrawable(R.styleable.ProfileView_badgeDrawable);
        if (badgeDrawable != null) {
            badgeDrawable.setCallback(this);
        }

        // getDimension returns pixels, which are truncated to int.
        badgeWidth = (int) styled.getDimension(R.styleable.ProfileView_badgeWidth, 0.0f);
        badgeHeight = (int) styled.getDimension(R.styleable.ProfileView_badgeHeight, 0.0f);

        styled.recycle();

        paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setAntiAlias(true);

        // A 1x1 placeholder that gives the first onDraw a bitmap to recycle.
        cacheBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    /**
     * Removes the border, the badge and their padding; the mask stays.
     */
    public void clear() {
        borderDrawable = null;
        badgeDrawable = null;

        cachedWidth = -1;
        cachedHeight = -1;

        setPadding(0, 0, 0, 0);
        invalidate();
    }

    public void setBadge(int resId) {
        badgeDrawable = loadDrawable(resId);

        if (badgeDrawable != null) {
            // Bounds exist only after the first layout; before that, setFrame assigns them.
            if (badgeBounds != null) {
                badgeDrawable.setBounds(badgeBounds);
            }

            badgeDrawable.setCallback(this);

            cachedWidth = -1;
            cachedHeight = -1;

            invalidate();
        }
    }

    public void setBadge(Drawable drawable) {
        if (drawable != null) {
            badgeDrawable = drawable;

            if (badgeBounds != null) {
                badgeDrawable.setBounds(badgeBounds);
            }

            badgeDrawable.setCallback(this);

            cachedWidth = -1;
            cachedHeight = -1;

            invalidate();
        }
    }

    public void setBadge(String url) {
        // Loads asynchronously; the badge changes only when badgeTarget receives a bitmap and
        // passes it to setBadge(Drawable).
        Picasso.with(getContext()).load(url).into(badgeTarget);
    }

    public void setBorder(int drawableId) {
        borderDrawable = loadDrawable(drawableId);

        if (borderDrawable != null) {
            if (contentBounds != null) {
                borderDrawable.setBounds(contentBounds);
            }

            borderDrawable.setCallback(this);

            cachedWidth = -1;
            cachedHeight = -1;

            setPadding(BORDER_PADDING, BORDER_PADDING, BORDER_PADDING, BORDER_PADDING);
            invalidate();
        }
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        final boolean changed = super.setFrame(left, top, right, bottom);

        // Bounds are rebuilt on every call, even when the frame is unchanged, so the drawables
        // always match the current size.
        contentBounds = new Rect(0, 0, right - left, bottom - top);
        maskBounds = new RectF(contentBounds);

        // The badge sits in the top-right corner: a view 120 px wide with a 30x30 badge gives (90,
        // 0, 120, 30).
        badgeBounds = new Rect(contentBounds.width() - badgeWidth, 0,
                contentBounds.width(), badgeHeight);

        if (maskDrawable != null) {
            maskDrawable.setBounds(contentBounds);
        }

        if (borderDrawable != null) {
            borderDrawable.setBounds(contentBounds);
        }

        if (badgeDrawable != null) {
            badgeDrawable.setBounds(badgeBounds);
        }

        if (changed) {
            cacheValid = false;
        }

        return changed;
    }

    @Override
    protected boolean verifyDrawable(Drawable dr) {
        // Claiming the three drawables lets them schedule animation frames and invalidate this
        // view.
        return dr == borderDrawable || dr == maskDrawable ||
                dr == badgeDrawable || super.verifyDrawable(dr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (borderDrawable != null && borderDrawable.isStateful()) {
            // Pressed, focused and similar states reach the three drawables in the same way as the
            // image.
            borderDrawable.setState(getDrawableState());
        }

        if (badgeDrawable != null && badgeDrawable.isStateful()) {
            badgeDrawable.setState(getDrawableState());
        }

        if (maskDrawable != null && maskDrawable.isStateful()) {
            maskDrawable.setState(getDrawableState());
        }

        if (isDuplicateParentStateEnabled()) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (drawable == borderDrawable || drawable == maskDrawable ||
                drawable == badgeDrawable) {
            invalidate();
        }
        else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    @RequiresApi(api = 21)
    protected void onDraw(@NonNull Canvas canvas) {
        // If view has not been layout yet, do nothing
        if (contentBounds == null) {
            return;
        }

        int w = contentBounds.width();
        int h = contentBounds.height();
        if (w == 0 || h == 0) {
            return;
        }

        // If the view size changes or it has not been cached
        // let's (re)create the cache canvas and bitmap
        if (!cacheValid || w != cachedWidth || h != cachedHeight) {
            // The constructor's 1x1 bitmap means there is always one to recycle, even on the first
            // pass.
            cacheBitmap.recycle();
            cacheBitmap = Bitmap.createBitmap(
                    w, h, Bitmap.Config.ARGB_8888);

            cachedWidth = w;
            cachedHeight = h;

            Canvas cacheCanvas = new Canvas(cacheBitmap);

            // Draw the mask bounds and save the layer
            if (maskDrawable != null) {
                int saveCount = cacheCanvas.save();

                maskDrawable.draw(cacheCanvas);
                // The mask is drawn onto the base first; the layer opened over it is composited
                // through the SRC_IN paint on restore, so the image shows only where the mask has
                // pixels.
                cacheCanvas.saveLayer(maskBounds, paint);

                // Draw the image into the masked layer
                super.onDraw(cacheCanvas);
                // Restoring to the count taken before the layer composites the layer and pops the
                // save.
                cacheCanvas.restoreToCount(saveCount);
            }
            else {
                super.onDraw(cacheCanvas);
            }

            if (borderDrawable != null) {
                // The border and the badge are drawn after the restore, so the mask does not clip
                // them.
                borderDrawable.setDither(false);

                // Draw the border over the masked image
                borderDrawable.draw(cacheCanvas);
            }

            if (badgeDrawable != null) {
                badgeDrawable.draw(cacheCanvas);
            }
        }

        // contentBounds always starts at (0, 0), so the bitmap lands at the view's origin; padding
        // was already applied by super.onDraw.
        canvas.drawBitmap(cacheBitmap, contentBounds.left, contentBounds.top, null);
    }

    private Drawable loadDrawable(int resId) {
        // Context.getDrawable exists from API 21; older devices use the Resources lookup.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                getContext().getDrawable(resId) : getContext().getResources().getDrawable(resId);
    }

}
