/*
 * Holds the reader's page images and screen geometry in one shared instance. Three slots cache
 * page bitmaps by page % 3. loadPage fills a slot (PagingHandler calls it on a background thread)
 * and, in curl mode, composes a window-sized bitmap with links, quizzes and drawing on top.
 * setCurrent binds an ImageView to a page, showing the slot bitmap or a transparent placeholder
 * and marking the view pending; loadPage then posts the finished slot bitmap to that view.
 * setWindowSize must run before curl-mode loads or thumbnails, since they size bitmaps from the
 * window and layout margins it computes.
 */
package com.taldaro.viewer.data;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.taldaro.device.ScreenUtils;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.PageLayout;

/**
 * << 페이지 이미지 관리>>
 *
 */
public class PageManager {
    /**
     * Slot index is page % BUFFER_COUNT, so pages 4 and 7 share slot 1 and loading one replaces
     * the other.
     */
    private static final int BUFFER_COUNT = 3;
    private static PageManager instance;
    private static class PageSlot {
        public Bitmap img;
        public int page = -1;
        /**
         * True once applyAnnotations has drawn links and quizzes into img. It is reset whenever
         * the slot is reloaded, so they are never drawn twice on one bitmap.
         */
        public boolean isLinkAdded = false;
    }
    private int windowWidth;
    private int windowHeight;
    private int layoutHeight;
    private int layoutWidth;
    private int layoutTop;
    private int layoutLeft;
    private int pageNumber;
    /**
     * 1 is portrait and 2 landscape, as derived in setWindowSize.
     */
    private int orientation = 1;
    private int pagePerView = 1;
    private boolean sinked = false;
    private Context context;
    private PageSlot[] slots;
    private ThumbnailCache thumbnailCache;
    /**
     * Curl-mode copy of the last composed page, taken after links and quizzes are drawn but before
     * the user drawing; recycled at the start of each curl-mode loadPage.
     */
    private Bitmap pageWithoutDrawing;
    /**
     * Pending view info
     */
    private static class PendingView {
        public ImageView view;
        public int page = -1;
        /**
         * Set by setCurrent when the slot had no usable bitmap; the posted refresh clears it once
         * the page is shown.
         */
        public boolean isWaiting = false;
    }

    private PendingView pendingView;

    private PageManager(Context context) {
        this.context = context;
        pendingView = new PendingView();
        // Every slot is created up front with page -1, so lookups never meet a null slot and an
        // empty slot fails the page comparison for any non-negative page.
        slots = new PageSlot[BUFFER_COUNT];
        for (int i = 0; i < BUFFER_COUNT; i++)
            slots[i] = new PageSlot();
        thumbnailCache = ThumbnailCache.getInstance(context);
    }

    //레이아웃 update
    private void updateLayout(int width, int height) {
        Rect layout = PageLayout.getPageLayout(orientation, pagePerView, width, height);
        layoutTop = layout.top;
        layoutLeft = layout.left;
        layoutWidth = layout.width();
        layoutHeight = layout.height();

        // Only landscape single-page view overrides the top margin, using
        // PageLayout.getLandSingleTop; other modes keep the rectangle's top.
        if (orientation == 2) {
            if (pagePerView == 1)
                layoutTop = PageLayout.getLandSingleTop(width, height);
        }

        PageLayout.setViewLayout(pagePerView, layoutWidth, windowHeight, layoutTop, layoutLeft, width);
    }

    //애노테이션 입히기
    private void applyAnnotations(final int page) {
        // Only curl mode annotates. The slot bitmap is drawn unscaled at the origin of a white
        // BOOK_WIDTH by BOOK_HEIGHT canvas, so callers must first ensure slots[page % 3].img is
        // present and not recycled.
        if (BookConfig.isCurlMode()) {
            int index = page % BUFFER_COUNT;
            Bitmap img = Bitmap.createBitmap(PageLayout.BOOK_WIDTH, PageLayout.BOOK_HEIGHT, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(img);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(slots[index].img, 0, 0, null);
            // add links & quizs
            PagePreview.addLinkImages(context, canvas, page, 0, 0, 1);
            PagePreview.addQuizImages(context, canvas, page, 0, 0, 1);
            // The old slot bitmap is recycled once copied, so a view still showing it must be
            // handed the new one, as setCurrent and the posted refresh do right after.
            slots[index].img.recycle();
            slots[index].img = img;
            slots[index].isLinkAdded = true;
        }
    }

    //펜딩뷰 업데이트하는데 포스트는 나중에 실행되도록 하는 것임
    private void refreshPendingView(final int page) {
        // refresh image view.
        if (pendingView.isWaiting && pendingView.page == page) {
            final ImageView view = pendingView.view;
            // The post runs later on the view's thread. By then setCurrent may have switched
            // pendingView to another page or view, or loadPage may have replaced the slot, so the
            // checks are repeated under the manager's lock.
            view.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (PageManager.this) {
                        if (!pendingView.isWaiting || pendingView.page != page || pendingView.view != view) {
                            return;
                        }
                        PageSlot slot = slots[page % BUFFER_COUNT];
                        // The slot may meanwhile hold another page with the same index, or a
                        // recycled bitmap.
                        if (slot.page != page || slot.img == null || slot.img.isRecycled()) {
                            return;
                        }
                        applyAnnotations(page);
                        view.setImageBitmap(slot.img);
                        pendingView.isWaiting = false;
                    }
                }
            });
        }
    }

    /**
     * Falls back to the original image when the slot holds another page or its bitmap is gone. x,
     * y, w and h are in book units and must lie inside the book's page, or Bitmap.createBitmap throws.
     */
    public Bitmap getCroppedPage(int page, int x, int y, int w, int h) {
        int index = page % BUFFER_COUNT;
        Bitmap bitmap = slots[index].img;
        //페이지 넘버 같이 않거나 페이지 넘버같은데 비트맵이 없을때 이미지가져옴.
        if (slots[index].page != page || bitmap == null || bitmap.isRecycled()) {
            synchronized (this) {
                // The fallback bitmap is decoded for this call only and is not stored in a slot.
                bitmap = ContentImages.getOriginalImage(page);
            }
        }
        // a low-memory device decodes the page smaller (ContentImages.initDecodeOption)
        float scale = (float) bitmap.getWidth() / PageLayout.BOOK_WIDTH;
        // Example: a page decoded 600 wide with BOOK_WIDTH 1200 gives scale 0.5, so the book
        // rectangle (100, 40, 200, 80) becomes (50, 20, 100, 40) in pixels; the int casts
        // truncate.
        return Bitmap.createBitmap(bitmap, (int) (x * scale), (int) (y * scale), (int) (w * scale), (int) (h * scale));
    }

    public int getLeftPageNumber() {
        return getLeftPageNumber(pageNumber);
    }

    public int getRightPageNumber() {
        // Passes the page after the current one, which getRightPageNumber pulls back when needed.
        // With FIRST_PAGE_POSITION true and two pages per view, current page 4 or 5 both give the
        // pair 4 and 5.
        return getRightPageNumber(pageNumber + 1);
    }

    //왼쪽페이지를 가져오는 메소드
    public int getLeftPageNumber(int number) {
        // Steps the number down one when it is the second page of its spread. With pagePerView 2
        // and FIRST_PAGE_POSITION true, odd numbers step down (5 gives 4); with it false, even
        // numbers do (4 gives 3).
        if (BookConfig.FIRST_PAGE_POSITION) {
            //2페이지보기 일때
            if (number % pagePerView > 0) {
                number--;
            }
        } else if (!BookConfig.FIRST_PAGE_POSITION) {
            if (number % pagePerView == 0) {
                number--;
            }
        }

        return number;
    }

    //오른쪽페이지를 가져오는 메소드
    public int getRightPageNumber(int number) {
        // With FIRST_PAGE_POSITION false and pagePerView 2, 5 becomes 4 and 6 stays 6. So current
        // page 4 pairs with 3 and 4, and current page 5 pairs with 5 and 6.
        if (BookConfig.FIRST_PAGE_POSITION) {
            if (number % pagePerView == 0) {
                number--;
            }
        } else if (!BookConfig.FIRST_PAGE_POSITION) {
            if (number % pagePerView > 0) {
                number--;
            }
        }

        return number;
    }

    /**
     * The context of the first call is kept for the manager's lifetime; later calls' contexts are
     * ignored until release clears the instance.
     */
    public static PageManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PageManager.class) {
                if (instance == null) {
                    instance = new PageManager(context);
                }
            }
        }

        return instance;
    }

    public int getOrientaion() {
        return orientation;
    }

    public int getPageHeight() {
        // Portrait pages fill the window; landscape pages use the layout rectangle from
        // updateLayout.
        return orientation == 1 ? windowHeight : layoutHeight;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPagePerView() {
        // Portrait always reports one page, even if switchPagePerView left pagePerView at 2.
        if (orientation == 1) {
            return 1;
        }
        return pagePerView;
    }

    public int getPageWidth() {
        return orientation == 1 ? windowWidth : layoutWidth;
    }

    //필기부분 안들어있는 페이지 비트맵
    public Bitmap getPageWithoutDrawing() {
        return pageWithoutDrawing;
    }

    public int getViewHeight() {
        return layoutHeight;
    }

    //넘겨진 페이지가 현재페이지인지 파악(포함하여 (페이지넘버, 왼쪽페이지, 오른쪽페이지))
    public boolean isCurrentPage(int page) {
        // In two-page view the page counts as current if it is either half of the spread; in
        // single view only the exact number does. Portrait with pagePerView 2 passes neither test
        // and returns false.
        boolean buf = (isOnePagePerView() && getPageNumber() == page);
        if (isTwoPagePerView() && (getLeftPageNumber() == page || getRightPageNumber() == page)) {
            buf = true;
        }
        return buf;
    }

    public boolean isLandscape() {
        return orientation == 2;
    }

    public boolean isOnePagePerView() {
        return pagePerView == 1;
    }

    public boolean isPortrait() {
        return orientation == 1;
    }

    public boolean isSinked() {
        return sinked;
    }

    public boolean isTwoPagePerView() {
        return orientation == 2 && pagePerView == 2;
    }

    // retrieve current page with the layouts.
    public Bitmap loadCurrentPage() {
        return loadPage(pageNumber);
    }

    public Bitmap loadPage(int page) {
        // Locks the manager so background loads and the posted refresh never see a slot half
        // replaced.
        synchronized (this) {
            int index = page % BUFFER_COUNT;
            //커일모드일때는 이전페이지는 다 없애고, 현재페이지가 해당페이지가 아니라면 해당페이지 psge가 아니라면 지움.
            if (BookConfig.isCurlMode()) {
                // Curl mode recycles the previous undrawn copy and any bitmap of another page held
                // in this slot, since each load builds fresh composed bitmaps.
                if (pageWithoutDrawing != null && !pageWithoutDrawing.isRecycled()) {
                    pageWithoutDrawing.recycle();
                }
                if (slots[index].page != page && slots[index].img != null && !slots[index].img.isRecycled()) {
                    slots[index].img.recycle();
                }
            }

            // Reloads when the slot holds another page or has no live bitmap; the fresh image
            // carries no annotations yet.
            if (slots[index].page != page || slots[index].img == null || slots[index].img.isRecycled()) {
                slots[index].img = ContentImages.getOriginalImage(page);
                slots[index].page = page;
                slots[index].isLinkAdded = false;
            }
            if (BookConfig.isCurlMode() && slots != null && slots[index].img != null) {
                // Composes a new window-sized bitmap. For example, a 1080x1920 window with left 40
                // and top 100 scales the page to 1000x1720 and draws it at (40, 100); the slot
                // keeps the unscaled image.
                Bitmap img = Bitmap.createBitmap(windowWidth, windowHeight, Bitmap.Config.RGB_565);
                int bitmapWidth = windowWidth - layoutLeft * 2;
                int bitmapHeight = windowHeight - layoutTop * 2;

                Bitmap tmpImg = Bitmap.createScaledBitmap(slots[index].img, bitmapWidth, bitmapHeight, true);
                Canvas canvas = new Canvas(img);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(tmpImg, layoutLeft, layoutTop, null);

                // add links & quizs
                PagePreview.addLinkImages(context, canvas, page, layoutTop, layoutLeft, PageLayout.RATIO);
                PagePreview.addQuizImages(context, canvas, page, layoutTop, layoutLeft, PageLayout.RATIO);
                // Snapshot taken before addDrawing, so getPageWithoutDrawing shows links and
                // quizzes but not the user drawing.
                pageWithoutDrawing = Bitmap.createBitmap(img);
                PagePreview.addDrawing(context, canvas, page, windowWidth - layoutLeft * 2, windowHeight - layoutTop * 2);

                refreshPendingView(page);
                return img;
            } else {
                refreshPendingView(page);
                // Outside curl mode the slot's own bitmap is returned, shared with the slot rather
                // than copied.
                return slots[index].img;
            }
        }
    }

    /**
     * 썸네일
     *
     * @param page page number
     * @return Bitmap of thumnail
     */
    public Bitmap loadThumbnail(int page) {
        // A cache hit is returned directly. On a miss the thumbnail is built and cached only when
        // one was made; otherwise null is returned.
        Bitmap img = thumbnailCache.get(page);

        if (img == null || img.isRecycled()) {
            Drawable drawable = ContentImages.getThumbnailDrawable(page);
            if (BookConfig.isCurlMode()) {
                // In curl mode nothing is built until setWindowSize has set a positive size. The
                // drawable is stretched between the margins and overlaid like loadPage, drawing
                // included.
                if (windowWidth > 0 && windowHeight > 0) {
                    if (drawable != null) {
                        img = Bitmap.createBitmap(windowWidth, windowHeight, Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(img);
                        canvas.drawColor(Color.WHITE);
                        drawable.setBounds(new Rect(layoutLeft, layoutTop, windowWidth - layoutLeft, windowHeight - layoutTop));
                        drawable.draw(canvas);
                        PagePreview.addLinkImages(context, canvas, page, layoutTop, layoutLeft, PageLayout.RATIO);
                        PagePreview.addQuizImages(context, canvas, page, layoutTop, layoutLeft, PageLayout.RATIO);
                        PagePreview.addDrawing(context, canvas, page, windowWidth - layoutLeft * 2, windowHeight - layoutTop * 2);
                    }
                }
            } else {
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    Bitmap tmp = ((BitmapDrawable) drawable).getBitmap();
                    // Keeps the width and sets the height from BOOK_RATIO: a 200-pixel-wide bitmap
                    // with BOOK_RATIO 1.4 becomes 200x280. Drawables that are not a BitmapDrawable
                    // leave img null.
                    img = Bitmap.createScaledBitmap(tmp, tmp.getWidth(), (int) (tmp.getWidth() * PageLayout.BOOK_RATIO), true);
                }
            }
            // LruCache는 null 값을 받지 않음
            if (img != null) {
                thumbnailCache.put(page, img);
            }
        }
        return img;
    }

    //메모리해지
    public void release() {
        // Recycles every bitmap held here, including slot bitmaps already handed to callers, and
        // clears the instance so the next getInstance builds a new manager.
        if (thumbnailCache != null) {
            thumbnailCache.release();
        }
        if (pageWithoutDrawing != null && !pageWithoutDrawing.isRecycled()) {
            pageWithoutDrawing.recycle();
        }
        if (slots != null) {
            for (PageSlot slot : slots) {
                if (slot != null && slot.img != null && !slot.img.isRecycled()) {
                    slot.img.recycle();
                }
            }
        }
        instance = null;
    }

    /**
     * Sets the image directly, so it runs on the view's thread. A ready slot is shown at once,
     * annotated first if needed. Otherwise a transparent placeholder is shown and the view waits
     * for loadPage to post the page.
     */
    public void setCurrent(ImageView v, int page) {
        int index = page % BUFFER_COUNT;
        pendingView.page = page;
        pendingView.view = v;

        if (slots[index].page == page && slots[index].img != null && !slots[index].img.isRecycled()) {
            if (!slots[index].isLinkAdded) {
                applyAnnotations(page);
            }
            pendingView.isWaiting = false;
            pendingView.view.setImageBitmap(slots[index].img);
        } else {
            pendingView.isWaiting = true;
            pendingView.view.setImageResource(R.drawable.transparent);
        }
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPagePerView(int pagePerView) {
        // More than one page per view is kept only in landscape and when BookConfig.ORIENTATION is
        // not 2; otherwise it is forced to 1.
        if (orientation != 1 && BookConfig.ORIENTATION != 2) {
            this.pagePerView = pagePerView;
        } else {
            this.pagePerView = 1;
        }
    }

    public void setSinked(boolean sinked) {
        this.sinked = sinked;
    }

    public void setWindowSize(int perView) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        windowWidth = size.x;
        windowHeight = size.y;

        // From API 19, when the immersive_used resource is true, the navigation bar height is
        // added to the axis it sits on: to the height when soft keys are at the bottom, to the
        // width otherwise.
        if (Build.VERSION.SDK_INT >= 19) {
            Resources resources = context.getResources();
            boolean isImmersiveUsed = resources.getBoolean(R.bool.immersive_used);

            if (isImmersiveUsed) {
                if (ScreenUtils.isSoftKeyBottom(context)) {
                    windowHeight += ScreenUtils.getNavigationBarHeight(context);
                } else {
                    windowWidth += ScreenUtils.getNavigationBarHeight(context);
                }
            }
        }
        //인터페이스적으로는 뷰를 세로긴것을라고 인식
        orientation = windowHeight > windowWidth ? 1
                : 2;
        // orientation is set just above because setPagePerView reads it, and a square window
        // counts as landscape. updateLayout then uses both.
        setPagePerView(perView);
        updateLayout(windowWidth, windowHeight);
        PageLayout.setWindowLayout(windowWidth, windowHeight);
    }

    public int switchPagePerView() {
        // Toggles without the orientation checks of setPagePerView, then recomputes the layout for
        // the new count.
        if (pagePerView == 1) {
            pagePerView = 2;
        } else {
            pagePerView = 1;
        }
        updateLayout(windowWidth, windowHeight);
        return pagePerView;
    }

    public Bitmap takeCapture(boolean original) {
        Bitmap image = ContentImages.getOriginalImage(pageNumber);
        int width = image.getWidth();
        // original halves both sides; otherwise both are divided by 1.5. So a 1200x1600 page gives
        // 600x800 or 800x1066.
        width = (original) ? width / 2 : (int) (width / 1.5);
        int height = (original) ? image.getHeight() / 2 : (int) (image.getHeight() / 1.5);
        //original 이면 가로세로 반
        Bitmap capture = Bitmap.createScaledBitmap(image, width, height, true);
        Canvas canvas = new Canvas(capture);
        // The full-size source is recycled once the scaled copy exists; only the capture is drawn
        // on and returned.
        image.recycle();
        PagePreview.addDrawingForCapture(context, canvas, pageNumber, width, height);
        //캡쳐는 워터마크달기
        if (original) {
            PagePreview.addWaterMark(context, canvas);
        }
        return capture;
    }
}
