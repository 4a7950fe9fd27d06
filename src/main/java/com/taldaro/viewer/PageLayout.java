/*
 * Converts between book coordinates and view pixels through static fields. setBookLayout stores
 * the book's page size and must run first, since every other calculation divides by or scales with
 * it. setViewLayout derives RATIO and the top and left margins from the measured view. The
 * getAbsolute and margin methods then apply those values to points. getPageLayout computes the
 * rectangle that single, landscape or dual page views are drawn in.
 */
package com.taldaro.viewer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;

import com.taldaro.viewer.data.PageManager;

public class PageLayout {

    // 뷰의 절대적인 크기
    public static int WINDOW_WIDTH;
    public static int WINDOW_HEIGHT;
    // 책의 원래 사이즈
    public static int BOOK_WIDTH;
    public static int BOOK_HEIGHT;
    public static float BOOK_RATIO;
    // 뷰의 MAX 사이즈
    public static int VIEW_WIDTH;
    public static int VIEW_HEIGHT;
    // 화면 마스크 프레임(좌표값)
    public static int MARGIN_TOP;
    public static int MARGIN_LEFT;
    public static float RATIO;

    final static public int X = 0;
    final static public int Y = 1;
    final static public int W = 2;
    final static public int H = 3;

    /**
     * ratioH is the page width scaled to the full height. If that is wider than half the view, the
     * page is fitted to half the width and centred vertically. Otherwise the pair is centred
     * horizontally. Example: book 600x800 in a 1600x1000 view gives ratioH 750 and
     * Rect(50,0,800,1000). In a 1200x1000 view it gives ratioW 800 and Rect(0,100,600,900).
     */
    private static Rect getDualPageRect(Rect bookRect, int width, int height) {
        Rect viewRect = new Rect(0, 0, BOOK_WIDTH, BOOK_HEIGHT);
        int ratioH = viewRect.width() * height / viewRect.height();
        if (ratioH > width / 2) {
            int ratioW = viewRect.height() * (width / 2) / viewRect.width();
            int y = Math.max(0, (height - ratioW) / 2);
            return new Rect(0, y, width / 2, y + ratioW);
        }

        int _w = Math.max(0, (width - (ratioH * 2)) / 2);
        return new Rect(_w, 0, _w + ratioH, height);
    }

    /**
     * For landscape books, a view at least as wide as the height-fitted width centres horizontally
     * at full height; otherwise it centres vertically at full width. Other books fill the width
     * from the top with the width-fitted height.
     */
    private static Rect getLandscapeRect(Rect bookRect, int width, int height) {
        Rect pageRect;

        if (BookConfig.ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
            if (width >= bookRect.width()) {
                int _w = Math.max(0, (width - bookRect.width()) / 2);
                pageRect = new Rect(_w, 0, _w + bookRect.width(), height);
            } else {
                int _h = Math.max(0, (height - bookRect.height()) / 2);
                pageRect = new Rect(0, _h, width, _h + bookRect.height());
            }
        } else {
            pageRect = new Rect(0, 0, width, bookRect.height());
        }

        return pageRect;
    }

    /**
     * Centres on both axes and clips the width to the view, but not the height. Example: a
     * 675x1333 rect in a 1000x900 view gives Rect(162,0,837,1333).
     */
    private static Rect getCenteredRect(Rect viewRect, int width, int height) {
        int y = Math.max(0, (height - viewRect.height()) / 2);
        int x = Math.max(0, (width - viewRect.width()) / 2);
        return new Rect(x, y, x + Math.min(width, viewRect.width()), y + viewRect.height());
    }

    public static int getAbsoluteX(int x) {
        return (int) (x * RATIO);
    }

    // 상대좌표를 절대좌표로
    public static int getAbsoluteY(int y) {
        return (int) (y * RATIO);
    }

    /**
     * Returns the top offset that centres a width-fitted page vertically. Example: book 800x600 in
     * a 1000x900 view gives height 750 and top 75.
     */
    public static int getLandSingleTop(int width, int height) {
        int top = 0;
        Rect viewRect = new Rect(0, 0, BOOK_WIDTH * height / BOOK_HEIGHT,
                BOOK_HEIGHT * width / BOOK_WIDTH);
        if (viewRect.height() < height) {
            top = (height - viewRect.height()) / 2;
        }
        return top;
    }

    /**
     * One page per view always adds MARGIN_LEFT. With two pages, only the page matching
     * PageManager's left page number gets it. Any other page count returns 0.
     */
    public static int getMarginAddedX(Context context, int page, int x) {
        PageManager pm = PageManager.getInstance(context);
        boolean left = pm.getLeftPageNumber() == page;
        switch (pm.getPagePerView()) {
            case 1: // single
                x += MARGIN_LEFT;
                break;

            case 2: // double
                if (left) {
                    x += MARGIN_LEFT;
                }
                break;

            default:
                x = 0;
                break;
        }
        return x;
    }

    public static int getMarginAddedY(int y) {
        return y + MARGIN_TOP;
    }

    /**
     * Mirrors getMarginAddedX by subtracting the same margin under the same page rules.
     */
    public static int getMarginRemovedX(Context context, int page, int x) {
        PageManager pm = PageManager.getInstance(context);
        boolean left = pm.getLeftPageNumber() == page;
        switch (pm.getPagePerView()) {
            case 1: // single
                x -= MARGIN_LEFT;
                break;

            case 2: // double
                if (left) {
                    x -= MARGIN_LEFT;
                }
                break;

            default:
                x = 0;
                break;
        }
        return x;
    }

    public static int getMarginRemovedY(int y) {
        return y - MARGIN_TOP;
    }

    /**
     * The rect's width is the book width fitted to the view height, and its height is the book
     * height fitted to the view width. Example: book 600x800 in a 1000x900 view gives 675x1333.
     * BOOK_WIDTH and BOOK_HEIGHT must be non-zero or the integer division throws.
     */
    public static Rect getPageLayout(int pagePerView, int viewMode, int width, int height) {
        Rect bookRect = new Rect(0, 0, BOOK_WIDTH * height / BOOK_HEIGHT,
                BOOK_HEIGHT * width / BOOK_WIDTH);

        Rect pageRect;
        if (pagePerView == 1) {
            pageRect = getCenteredRect(bookRect, width, height);
        } else { // Double
            switch (viewMode) {
                case 1: // landscape
                    pageRect = getLandscapeRect(bookRect, width, height);
                    break;

                case 2: // dual
                    pageRect = getDualPageRect(bookRect, width, height);
                    break;

                default:
                    pageRect = new Rect(0, 0, width, bookRect.height());
                    break;
            }
        }

        return pageRect;
    }

    /**
     * 책의 원래 사이즈 정보 저장
     *
     * @param width  책 기준 너비
     * @param height 책 기준 높이
     */
    public static void setBookLayout(int width, int height) {
        // The float casts avoid integer division, e.g. 800 / 600 gives 1.333 instead of 1.
        BOOK_RATIO = (float) height / (float) width;
        BOOK_WIDTH = width;
        BOOK_HEIGHT = height;
    }


    /**
     * 스케일 계산을 위한 크기 정보 저장
     *
     * @param viewWidth, viewHeight 뷰의 절대적인 크기를 저장함
     */
    public static void setViewLayout(int pagePerView, int viewWidth,
                                     int viewHeight, int screenMarginTop, int screenMarginLeft,
                                     int screenWidth) {

        // A positive left margin means the page is fitted by height, so RATIO is book height over
        // view height; otherwise it uses widths. Example: BOOK_WIDTH 600 and viewWidth 750 give
        // 0.8.
        if (screenMarginLeft > 0)
            // Pages are vertically filling up the space, and the one view can be
            // spanned in
            // both horizontal and vertical directions.
            RATIO = (float) BOOK_HEIGHT / viewHeight;
        else
            // Only horizontal spanning is allowed in this view.
            RATIO = (float) BOOK_WIDTH / viewWidth;

        VIEW_WIDTH = viewWidth;
        VIEW_HEIGHT = viewHeight;

        MARGIN_TOP = screenMarginTop;
        MARGIN_LEFT = screenMarginLeft;

        // BOOK_HEIGHT / RATIO is the page height in view pixels. Example: 800 / 0.8 = 1000 in a
        // 1100-pixel view gives MARGIN_TOP 50. With screenWidth 1600 and viewWidth 750,
        // MARGIN_LEFT becomes 800 - 750 = 50.
        if (pagePerView == 2) {
            if (viewHeight > BOOK_HEIGHT / RATIO) {
                MARGIN_TOP = (int) ((viewHeight - BOOK_HEIGHT / RATIO) / 2);
            }

            int halfScreenWidth = screenWidth / 2;
            if (viewWidth < halfScreenWidth) {
                MARGIN_LEFT = Math.max(0, halfScreenWidth - viewWidth);
            }
        }
    }

    /**
     * 안드로이드 기준 윈도 사이즈 저장
     */
    public static void setWindowLayout(int width, int height) {
        WINDOW_WIDTH = width;
        WINDOW_HEIGHT = height;
    }

    // 상대좌표를 절대좌표로
    public static int getAbsoluteX(float x) {
        // The product is truncated toward zero by the int cast.
        return (int) (x * RATIO);
    }

    // 상대좌표를 절대좌표로
    public static int getAbsoluteY(float y) {
        return (int) (y * RATIO);
    }

    public static int getMarginRemovedX(Context context, int page, float x) {
        // The fraction is dropped before the margin is removed.
        return getMarginRemovedX(context, page, (int) x);
    }

    public static int getMarginRemovedY(float y) {
        return getMarginRemovedY((int) y);
    }
}
