/*
 * Draws overlays onto a page canvas: hotspot buttons and quiz outlines taken from BookPageData for
 * row page + 1, placed through QuizRect scaled by ratio and shifted by left and top, plus the
 * reader's saved drawing and a title watermark. The drawing preview is read from the NotePaths
 * file and cached for one page at a time in static fields under the class lock. After that file
 * changes, discardDrawingCache must be called, or the old bitmap keeps being returned for that
 * page.
 */
package com.taldaro.viewer.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.layer.QuizRect;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import lib.xmlparser.LObject;

/**
 * Draws what lies on a page into its bitmap: the hotspot buttons and quiz boxes (the curl view
 * shows the page as one bitmap, with transparent layers above it), the reader's drawing, and the
 * watermark of a shared capture. Page numbers are 0-based; content.xml tables are 1-based.
 */
public class PagePreview {
    /**
     * -1 marks an empty cache, a value no 0-based page has.
     */
    private static int cachedPage = -1;
    private static Bitmap cachedDrawing;

    public static void addLinkImages(Context context, Canvas canvas, int page, int top, int left, float ratio) {
        ArrayList<LObject> links = BookPageData.getLinkData(page + 1);
        if (links == null) {
            return;
        }
        for (LObject link : links) {
            // Icon holds "type,name": "1,play" takes the asset hotspot/<link name>/off_play.png,
            // and "3,star" the book file star_off.png. Any other type draws nothing.
            String[] icon = link.getValue("Icon").split(",");
            if ("on".equals(link.getValue("invisible")) || icon.length < 2) {
                continue;
            }
            RectF rect = toCanvas(link, top, left, ratio);
            Bitmap image = null;
            if ("1".equals(icon[0])) {
                // Sizes of 0 skip scaling; drawBitmap then stretches the image to the rect.
                image = ContentImages.getCommonButtonImage(context,
                        ContentImages.getPrefixByTag(link.name) + "off_" + icon[1] + ".png", 0, 0);
            } else if ("3".equals(icon[0])) {
                image = ContentImages.getCustomButtonImage(icon[1] + "_off", 0, 0);
            }
            if (image != null) {
                canvas.drawBitmap(image, null, rect, null);
                // Each call decodes a new bitmap that nothing else holds, so it is freed right
                // after drawing.
                image.recycle();
            }
        }
    }

    public static void addQuizImages(Context context, Canvas canvas, int page, int top, int left, float ratio) {
        ArrayList<LObject> quizzes = BookPageData.getQuizData(page + 1);
        if (quizzes == null) {
            return;
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        // Quiz areas are drawn as 2 px outlines only, leaving the page visible inside.
        paint.setColor(Color.rgb(0x19, 0x76, 0xD2));
        for (LObject quiz : quizzes) {
            canvas.drawRect(toCanvas(quiz, top, left, ratio), paint);
        }
    }

    /** The saved drawing preview of the page, scaled to the page area w x h. */
    public static void addDrawing(Context context, Canvas canvas, int page, int w, int h) {
        Bitmap drawing = getDrawing(context, page);
        if (drawing != null) {
            // Centers the page area in the canvas: a canvas 1000 wide with w = 800 gives left =
            // 100.
            int left = (canvas.getWidth() - w) / 2;
            int top = (canvas.getHeight() - h) / 2;
            canvas.drawBitmap(drawing, null, new Rect(left, top, left + w, top + h), null);
        }
    }

    public static void addDrawingForCapture(Context context, Canvas canvas, int page, int w, int h) {
        Bitmap drawing = getDrawing(context, page);
        if (drawing != null) {
            // A capture canvas holds only the page, so the drawing goes at the origin.
            canvas.drawBitmap(drawing, null, new Rect(0, 0, w, h), null);
        }
    }

    /** The book title in the lower right corner of a capture. */
    public static void addWaterMark(Context context, Canvas canvas) {
        String mark = BookConfig.BOOK_NAME != null ? BookConfig.BOOK_NAME : context.getPackageName();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(0x80, 0x40, 0x40, 0x40));
        // Text is one fortieth of the canvas height, at least 12: a height of 1600 gives 40.
        paint.setTextSize(Math.max(12, canvas.getHeight() / 40));
        paint.setTextAlign(Paint.Align.RIGHT);
        // With RIGHT alignment, x is where the text ends, 8 px in from the right and bottom edges.
        canvas.drawText(mark, canvas.getWidth() - 8, canvas.getHeight() - 8, paint);
    }

    public static synchronized void discardDrawingCache() {
        cachedPage = -1;
        cachedDrawing = null;
    }

    public static void setDrawing(Context context, ImageView view, int page) {
        view.setImageBitmap(getDrawing(context, page));
    }

    private static synchronized Bitmap getDrawing(Context context, int page) {
        // A missing file or a failed decode is cached as null too, so the file is not read again
        // until the page changes or the cache is discarded.
        if (page != cachedPage) {
            cachedDrawing = null;
            File file = new File(NotePaths.getPagePreviewPath(context, page));
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    cachedDrawing = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            cachedPage = page;
        }
        return cachedDrawing;
    }

    private static RectF toCanvas(LObject object, int top, int left, float ratio) {
        // QuizRect gives the object's box scaled by ratio; the offset moves it to where the page
        // sits on the canvas.
        RectF rect = new QuizRect(object, ratio).getRectF();
        rect.offset(left, top);
        return rect;
    }
}
