/*
 * Lets the user draw with a finger, and keeps every stroke as a LineInfo record in lines, with
 * undone strokes moved to undoneLines. A LineInfo holds the path, colour, width, blur and erase
 * codes, and the touch points. Touch events run beginStroke, extendStroke and endStroke, which
 * build a shared Path and, on finger up, paint it into an off-screen bitmap. onDraw does one of
 * two things: when redrawNeeded is set (after undo, redo, load or detach) it replays every stored
 * line into a new bitmap, and otherwise it shows the cached bitmap plus the stroke in progress.
 * The paint's current settings decide the look of each new stroke, and CanvasStorage saves and
 * loads the line list.
 */
package com.taldaro.viewer.pen;


import com.taldaro.travalloon.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.events.Drawing;

import java.util.ArrayList;

public class FingerDrawingView extends View {

    /**
     * Codes stored in LineInfo.blur and LineInfo.xfermode: getBlur and getXfermode produce them
     * from the paint, and onDraw turns them back into a mask filter and a transfer mode.
     */
    public static final int BLUR_TYPE_NULL = 0;
    public static final int BLUR_TYPE_NORMAL = 1;
    public static final int XFERMODE_TYPE_NULL = 0;
    public static final int XFERMODE_TYPE_CLEAR = 1;

    /**
     * Last size reported by onSizeChanged, which allocateBitmap uses; while it is still zero the
     * replay in onDraw is skipped.
     */
    private int viewWidth, viewHeight;
    /**
     * Path of the stroke in progress. The newest LineInfo stores this same object by reference, so
     * endStroke must swap in a new Path before the next stroke resets it.
     */
    private Path path;
    private Paint paint;
    private Paint bitmapPaint;
    private PorterDuffXfermode eraserMode;
    private MaskFilter blurFilter;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private ArrayList<CanvasStorage.LineInfo> lines = new ArrayList<>();
    private ArrayList<CanvasStorage.LineInfo> undoneLines = new ArrayList<>();
    private float lastX, lastY;
    /**
     * Counts the moves recorded since the stroke began. extendStroke nudges repeated points while
     * it is below 2, and onTouchEvent throttles moves once it passes 2.
     */
    private int pointCount;
    private long lastTouchTime;
    private DrawingTool.HistoryListener canvasListener;
    /**
     * When true, the next onDraw rebuilds the bitmap from lines instead of reusing it.
     */
    private boolean redrawNeeded = true;
    private boolean viewEnabled = true;
    private boolean pagecurlSupported;


    public FingerDrawingView(Context context) {
        super(context);
        init();
    }

    public FingerDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FingerDrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /*---------------------------------------------------------

            Allocate bitmap of FingerDrawingView
      ----------------------------------------------------------*/
    private boolean allocateBitmap(int width, int height) {

        // Replaces bitmap and bitmapCanvas with an empty ARGB_4444 surface of the given size,
        // dropping anything drawn before. For a zero or negative size, or when memory runs out, it
        // returns false and keeps the old fields, and onDraw then skips the replay.
        boolean allocateSuccess = true;
        try {
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                bitmapCanvas = new Canvas(bitmap);
            } else {
                allocateSuccess = false;
            }
        } catch (OutOfMemoryError e) {
            allocateSuccess = false;
            e.printStackTrace();
        }


        return allocateSuccess;
    }

    /*---------------------------------------------------------

            Initialize FingerDrawingView
      ----------------------------------------------------------*/
    private void init() {

        /*---------------------------------------------------------

                Initialize member values
          ----------------------------------------------------------*/
        path = new Path();
        // Blur radius 8 is used for strokes drawn after setColorBlur, and eraserMode is the CLEAR
        // mode applied when replaying eraser lines.
        blurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
        eraserMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        // Default pen is opaque black, 20 wide, with round joins and caps.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(20);

        bitmapPaint = new Paint(Paint.DITHER_FLAG);

        /*---------------------------------------------------------

                Check whether pagecurl feature is supported
          ----------------------------------------------------------*/
        pagecurlSupported = getResources().getBoolean(R.bool.pagecurl_supported);
    }

    /**
     * Records a new LineInfo from the paint's current colour, width, blur and erase codes, holding
     * the live path object rather than a copy of it.
     */
    private void startNewLine() {

        CanvasStorage.LineInfo newLine = new CanvasStorage.LineInfo();
        newLine.path = path;
        newLine.color = paint.getColor();
        newLine.width = paint.getStrokeWidth();
        newLine.blur = getBlur();
        newLine.xfermode = getXfermode();

        newLine.pathpoints = new ArrayList<>();
        lines.add(newLine);

        undoneLines.clear();    // undone lines can't be redone anymore

        pointCount = 0;
    }

    /**
     * Adds the line record and a type 0 point first, then resets the shared path, so the record
     * and the live path stay the same object.
     */
    private void beginStroke(float touchX, float touchY) {

        startNewLine();
        // point type 0: start of the stroke
        CanvasStorage.PathPoint pathpoint = new CanvasStorage.PathPoint(touchX, touchY, 0);
        lines.get(lines.size() - 1).pathpoints.add(pathpoint);

        path.reset();
        path.moveTo(touchX, touchY);
        lastX = touchX;
        lastY = touchY;
        lastTouchTime = System.currentTimeMillis();
        EventBus.<Drawing.StrokeStart>post(new Drawing.StrokeStart());
    }

    private void extendStroke(float touchX, float touchY) {

        // While fewer than two moves have been recorded, a point equal to the last one is shifted
        // by 1 on both axes, so the first segments of a finger that has not moved still have some
        // length.
        if (pointCount < 2) {
            if (lastX == touchX && lastY == touchY) {
                touchX += 1;
                touchY += 1;
            }
        }

        // point type 1: continuation of the stroke
        CanvasStorage.PathPoint pathpoint = new CanvasStorage.PathPoint(touchX, touchY, 1);
        lines.get(lines.size() - 1).pathpoints.add(pathpoint);

        ++pointCount;

        // Smooths the stroke by curving through the previous touch point to the midpoint of the
        // previous and new points. For a last point of (10,10) and a touch at (20,30), the curve
        // uses (10,10) as its control point and ends at (15,20).
        path.quadTo(lastX, lastY, (touchX + lastX) / 2, (touchY + lastY) / 2);
        lastX = touchX;
        lastY = touchY;

        lastTouchTime = System.currentTimeMillis();
    }

    /**
     * The end marker carries (0,0) rather than the lift position. The path is finished with a
     * straight line to the last touch point, which covers the half segment that the midpoint
     * curves leave out.
     */
    private void endStroke(float touchX, float touchY) {

        // point type 2: end of the stroke
        CanvasStorage.PathPoint pathpoint = new CanvasStorage.PathPoint(0, 0, 2);
        lines.get(lines.size() - 1).pathpoints.add(pathpoint);

        path.lineTo(lastX, lastY);

        // Commits the finished stroke into the bitmap so later frames need not draw it again;
        // history listeners are told only after the commit.
        bitmapCanvas.drawPath(path, paint);

        if (canvasListener != null) {
            canvasListener.onHistoryChanged(isUndoable(), isRedoable());
        }


        pointCount = 0;
        // A new Path keeps the one just stored in the LineInfo from being reset by the next
        // beginStroke.
        path = new Path();

        EventBus.<Drawing.StrokeEnd>post(new Drawing.StrokeEnd());
    }

    private void requestRedraw() {

        // Forces onDraw to rebuild the bitmap from lines. Undo and redo need this because pixels
        // already committed to the bitmap can't be taken out one stroke at a time.
        redrawNeeded = true;
        invalidate();
    }

    public void clear() {

        // A newly allocated bitmap wipes the pixels at once. Both lists are then emptied, so redo
        // has nothing left to restore.
        allocateBitmap(viewWidth, viewHeight);

        path.reset();
        lines.clear();
        undoneLines.clear();

        invalidate();
    }

    public void undo() {

        // Locks both lists in the same order as redo. The last stroke moves to undoneLines and the
        // whole picture is replayed without it.
        synchronized (lines) {
            synchronized (undoneLines) {
                if (lines.size() > 0) {
                    undoneLines.add(lines.remove(lines.size() - 1));
                    requestRedraw();
                }
            }
        }
    }

    public void redo() {

        synchronized (lines) {
            synchronized (undoneLines) {
                if (undoneLines.size() > 0) {
                    // Puts the most recently undone stroke back at the end of lines, so undo and
                    // redo act as two stacks.
                    lines.add(undoneLines.remove(undoneLines.size() - 1));
                    requestRedraw();
                }
            }
        }
    }

    public boolean isUndoable() {

        return (lines.size() > 0) ? true : false;
    }

    public boolean isRedoable() {

        return (undoneLines.size() > 0) ? true : false;
    }

    public void saveDrawing(String docName) {

        //scale path info while saving

        CanvasStorage.scalePath(lines);
        // scalePath and unscalePath bracket the save, working on the same list that onDraw
        // replays.
        CanvasStorage.saveDrawing(docName, lines);
        CanvasStorage.unscalePath(lines);
    }

    public void savePreview(String docName) {

        // A preview is written only when the pagecurl_supported resource is true, and the drawing
        // cache is switched on just for the getBitmap call.
        if (pagecurlSupported) {
            setDrawingCacheEnabled(true);
            Bitmap bitmap = getBitmap();
            CanvasStorage.savePreview(docName, bitmap);
            setDrawingCacheEnabled(false);
        }
    }

    public Bitmap getBitmap() {
        // Returns the drawing cache when one is usable. Otherwise it lays the view out at its own
        // bounds and renders it into a new ARGB_8888 bitmap of its current size.
        Bitmap bitmap = getDrawingCache();

        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            layout(0, 0, getWidth(), getHeight());
            draw(canvas);
        }
        return bitmap;
    }

    public void loadDrawing(String docName) {

        ArrayList<CanvasStorage.LineInfo> imported = CanvasStorage.loadDrawing(docName, true);
        if (imported != null && imported.size() > 0) {
            // Loaded lines are appended after any existing ones rather than replacing them, and
            // the replay is requested even when nothing was loaded.
            lines.addAll(imported);
        }
        requestRedraw();

        if (canvasListener != null) {
            canvasListener.onHistoryChanged(isUndoable(), isRedoable());
        }
    }

    public void setColor(int color) {

        // Choosing a colour turns off both eraser mode and blur, so the next stroke draws normally
        // again after setEraser.
        paint.setXfermode(null);
        paint.setMaskFilter(null);
        paint.setColor(color);
    }

    public void setColorBlur(int color) {

        paint.setXfermode(null);
        paint.setMaskFilter(blurFilter);
        paint.setColor(color);
    }

    public void setThickness(float thickness) {

        paint.setStrokeWidth(thickness);
    }

    /**
     * Keeps the current colour and width but clears pixels, and getXfermode then reports
     * XFERMODE_TYPE_CLEAR for the next stroke.
     */
    public void setEraser() {

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setMaskFilter(null);
    }

    public float getThickness() {

        return paint != null ? paint.getStrokeWidth() : 0;
    }

    public int getColor() {
        return paint != null ? paint.getColor() : 0;
    }

    public int getBlur() {
        return paint != null && paint.getMaskFilter() != null ? BLUR_TYPE_NORMAL : BLUR_TYPE_NULL;
    }

    public int getXfermode() {
        return paint != null && paint.getXfermode() != null ? XFERMODE_TYPE_CLEAR : XFERMODE_TYPE_NULL;
    }

    /**
     * Returns the point list of the newest line, which is the stroke in progress while a finger is
     * down. Returns null when there are no lines.
     */
    public ArrayList<CanvasStorage.PathPoint> getLastLine() {
        ArrayList<CanvasStorage.PathPoint> pathpoints = null;

        if (lines != null && lines.size() > 0) {
            pathpoints = lines.get(lines.size() - 1).pathpoints;
        }

        return pathpoints;
    }

    public ArrayList<CanvasStorage.LineInfo> getObjectInfos() {
        // Returns the live list itself, so changes made by the caller affect undo and replay.
        return lines;
    }

    public void setViewEnabled(boolean enable) {

        viewEnabled = enable;
    }

    public void setCanvasListener(DrawingTool.HistoryListener listener) {

        canvasListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // A recycled bitmap can't be drawn, so redrawNeeded makes the next onDraw allocate a new
        // one and replay every line.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            redrawNeeded = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only stores the size; the bitmap takes the new size at the next full replay.
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Replaying overwrites the pen colour, width, mode and mask filter, so all are saved and
        // put back at the end.
        int prevColor = paint.getColor();
        float prevStroke = paint.getStrokeWidth();
        Xfermode prevXfermode = paint.getXfermode();
        MaskFilter prevMaskFilter = paint.getMaskFilter();

        if (redrawNeeded) {
            // Full replay: before each path is drawn into the fresh bitmap, that line's stored
            // colour, width, erase code and blur code are set on the shared paint. The order of
            // lines therefore decides what each eraser stroke removes.
            boolean success = allocateBitmap(viewWidth, viewHeight);

            if (success) {

                canvas.drawColor(0x00FFFFFF);

                for (int i = 0; i < lines.size(); ++i) {
                    paint.setColor(lines.get(i).color);
                    paint.setStrokeWidth(lines.get(i).width);

                    if (lines.get(i).xfermode == XFERMODE_TYPE_CLEAR)
                        paint.setXfermode(eraserMode);
                    else if (lines.get(i).xfermode == XFERMODE_TYPE_NULL)
                        paint.setXfermode(null);

                    if (lines.get(i).blur == BLUR_TYPE_NORMAL) {
                        paint.setMaskFilter(blurFilter);
                    } else if (lines.get(i).blur == BLUR_TYPE_NULL) {
                        paint.setMaskFilter(null);
                    }

                    bitmapCanvas.drawPath(lines.get(i).path, paint);
                }

                canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
                redrawNeeded = false;

            }

        } else if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            // An eraser stroke in progress must work on the bitmap's pixels, so it is drawn
            // straight into the bitmap. Other strokes are only previewed on the view canvas until
            // endStroke commits them.
            if (paint.getXfermode() != null) {
                bitmapCanvas.drawPath(path, paint);
            } else {
                canvas.drawPath(path, paint);
            }
        }

        paint.setColor(prevColor);
        paint.setStrokeWidth(prevStroke);
        paint.setXfermode(prevXfermode);
        paint.setMaskFilter(prevMaskFilter);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (viewEnabled == false) return false;

        float touchX = event.getX();
        float touchY = event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                beginStroke(touchX, touchY);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:

                // The first moves of a stroke always pass. After that, a move is used only if more
                // than 32 ms have passed since the last recorded point, which limits how many
                // points a stroke stores.
                if (pointCount <= 2 || ((System.currentTimeMillis() - lastTouchTime) > 32)) {    // throttle move events after the first points
                    extendStroke(touchX, touchY);
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture ends the stroke the same way as lifting the finger, so the
            // stroke is kept and committed.
            case MotionEvent.ACTION_UP:

                endStroke(touchX, touchY);
                invalidate();

                break;

        }

        // Consuming every event while enabled keeps the rest of the gesture's events coming to
        // this view.
        return true;
    }
}
