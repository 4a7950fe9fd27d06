/*
 * Drives a ViewPager of book pages, each built from a single-page or two-page layout that stacks a
 * page image, a finger-drawing canvas and link, quiz, blur and note layers inside a zoomable,
 * scrollable wrapper. Views live in a ring of three holders chosen by position modulo three, so
 * positions that differ by three reuse one holder. instantiateItem fills a holder with a
 * low-resolution thumbnail, and update() later swaps in the full bitmap. The quiz, reveal and
 * scroller-height state is kept in fields and reapplied to pages built later. Zoom callbacks
 * toggle hardware layers on the page images.
 */
package com.taldaro.viewer.main.slider;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.viewpager.widget.PagerAdapter;

import com.taldaro.ui.BitmapRecycler;
import com.taldaro.view.LockableScrollView;
import com.taldaro.view.PinchPageLayout;
import com.taldaro.view.ZoomFrameLayout;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.PageLayout;
import com.taldaro.viewer.data.NotePaths;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.layer.BlurLayer;
import com.taldaro.viewer.layer.LinkLayer;
import com.taldaro.viewer.layer.NoteLayer;
import com.taldaro.viewer.layer.PageLayer;
import com.taldaro.viewer.layer.QuizLayer;
import com.taldaro.viewer.pen.FingerPaintTool;
import com.taldaro.viewer.supplement.SupplementView;
import com.taldaro.viewer.view.DrawingOverlay;

/**
 * Also acts as the zoom listener for every pinch wrapper it creates, so onStartZoom and onStopZoom
 * affect all live holders at once.
 */
public class PageSliderAdapter extends PagerAdapter implements ZoomFrameLayout.ZoomListener {

    // Page views are recycled through a fixed ring of holders, indexed by position % HOLDER_COUNT.
    private static final int HOLDER_COUNT = 3;

    /**
     * Ring of HOLDER_COUNT slots. A slot whose index is -1 holds no live page.
     */
    private PageViews[] holders;
    private PageManager pageManager;
    private LayoutInflater inflater;
    /**
     * Computed once in the constructor, so a change in pages per view needs a new adapter to
     * change getCount.
     */
    private int pageCount;
    private boolean pageGravityTop;
    private boolean landscapeZoomEnabled;
    /**
     * Maps a quiz group type to whether it is currently shown. Only the entry for lastQuizGroup is
     * consulted when new pages are built.
     */
    private SparseBooleanArray showQuizGroup;
    /**
     * -1 until onShowQuizGroup runs. onHideQuizGroup leaves it set but flips its entry in
     * showQuizGroup to false.
     */
    private int lastQuizGroup = -1;
    private boolean revealAnswer = false;
    private PendingScroll scrollHelper;
    private Context context;
    /**
     * Set when the supplement panel is lowered. It shrinks scroller height by defaultHeight in
     * computeViewHeight.
     */
    private boolean sinked = false;
    private int defaultHeight;
    /**
     * Set while the keyboard is up. It shrinks scroller height by keyboardHeight, which must be
     * set beforehand through setKeyboardHeight.
     */
    private boolean risen = false;
    private int keyboardHeight = 0;

    private static final int VIEW_TYPE_DOUBLE = 0;
    private static final int VIEW_TYPE_SINGLE = 1;

    public PageSliderAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        landscapeZoomEnabled = context.getResources().getBoolean(R.bool.landscape_zoom_enable);
        pageGravityTop = context.getResources().getBoolean(R.bool.page_gravity_top);
        showQuizGroup = new SparseBooleanArray();
        scrollHelper = new PendingScroll();
        pageManager = PageManager.getInstance(context);
        defaultHeight = SupplementView.getDefaultHeight(context);
        pageCount = computePageCount();
        holders = new PageViews[HOLDER_COUNT];

        for (int i=0; i<HOLDER_COUNT; i++) {
            holders[i] = new PageViews();
        }
    }

    /**
     * Derives the scroller height from the window height. With H = WINDOW_HEIGHT, D =
     * defaultHeight, M = MARGIN_TOP and K = keyboardHeight, sinked alone gives H - D + M + 60 and
     * risen alone gives H - K + M. Both together subtract both and add M twice plus 60.
     */
    private int computeViewHeight() {
        int height = PageLayout.WINDOW_HEIGHT;
        if (sinked) {
            height = height - defaultHeight + PageLayout.MARGIN_TOP + 60;
        }
        if (risen) {
            height = height - keyboardHeight + PageLayout.MARGIN_TOP;
        }
        return height;
    }

    /**
     * Counts ViewPager items: one per page, or one per spread when two pages are shown per view.
     */
    private int computePageCount() {
        int ppv = pageManager.getPagePerView();
        int pages = BookConfig.pages();

        // In two-page spreads the count depends on whether the first page stands alone.
        if (ppv == 2) {
            // With FIRST_PAGE_POSITION, 11 pages give 11/2 + 11%2 = 6 spreads and 10 pages give 5.
            // Without it, page 0 sits alone on the right of the first spread, so the count is
            // pages/2 + 1: 6 for both 10 and 11 pages.
            pages = BookConfig.FIRST_PAGE_POSITION ? pages / ppv + pages % ppv : pages / ppv + 1;
        }
        return pages;
    }

    /**
     * Resets the holder only if it still belongs to this position, because a newer position may
     * already own that ring slot. The view is removed from the container in every case.
     */
    @Override public void destroyItem(ViewGroup container, int position, Object object) {

        View view = (View) object;
        int holderPosition = position % HOLDER_COUNT;

        // A holder that is reset gets index and both page numbers set to -1, which makes later
        // lookups by page skip it.
        if (holders[holderPosition].index == position) {

            holders[holderPosition].index = -1;
            holders[holderPosition].page[0] = -1;
            holders[holderPosition].page[1] = -1;

            // Only image slots that update() has filled with a full bitmap are passed to
            // BitmapRecycler. Thumbnails set in instantiateItem leave updated false and are not
            // passed.
            if (holders[holderPosition].updated[0]) {
                BitmapRecycler.recycle(holders[holderPosition].book[0]);
            }
            if (holders[holderPosition].updated[1]) {
                BitmapRecycler.recycle(holders[holderPosition].book[1]);
            }
            // Layers are cleared but left in the arrays. The next instantiateItem for this slot
            // replaces them with views from the new layout.
            for (PageLayer layer : holders[holderPosition].linkLayer) {
                if (layer != null) {
                    layer.clearLayer();
                }
            }
            for (PageLayer layer : holders[holderPosition].quizLayer) {
                if (layer != null) {
                    layer.clearLayer();
                }
            }
            for (PageLayer layer : holders[holderPosition].noteLayer) {
                if (layer != null) {
                    layer.clearLayer();
                }
            }
        }
        container.removeView(view);
    }

    @Override public int getCount() {
        return pageCount;
    }

    /**
     * Finds the holder whose left page equals the manager's current page number, or returns null
     * if none matches.
     */
    public View getCurrentView() {
        int currentPage = pageManager.getPageNumber();
        if (holders != null) {
            for (PageViews holder : holders) {
                if (holder.page[0] == currentPage) {
                    return holder.root;
                }
            }
        }
        return null;
    }

    public PageViews[] getHolder() {
        return holders;
    }

    /**
     * Looks up the ring slot by position. It returns -1 when that slot has been freed by
     * destroyItem.
     */
    public int getLeftPageNumber(int position) {
        return holders[position % HOLDER_COUNT].page[0];
    }

    /**
     * Packs the answer-reveal, sinked, risen and quiz-group state so setPreferences can restore it
     * on another adapter.
     */
    public SliderPreferences getPreferences() {
        return new SliderPreferences(revealAnswer, sinked, risen, showQuizGroup, lastQuizGroup);
    }

    public int getRightPageNumber(int position) {
        return holders[position % HOLDER_COUNT].page[1];
    }

    /**
     * Builds or reuses the view for a position. If the slot already holds this position, its root
     * is returned and nothing is added to the container again. Otherwise the slot is overwritten
     * with a newly inflated layout, whatever position it held before.
     */
    @Override public Object instantiateItem(ViewGroup container, int position) {

        int marginLeft    = PageLayout.MARGIN_LEFT;
        int marginTop     = PageLayout.MARGIN_TOP;
        int holderPosition = position % HOLDER_COUNT;
        int orientation = pageManager.getOrientaion();

        // With top page gravity, no top margin is applied in the single-page padding below.
        marginTop = pageGravityTop ? 0 : marginTop;

        if (holders[holderPosition].index != position) {
            View view;
            // The single layout is used in portrait and whenever one page per view is set. The
            // two-page layout is used only for landscape spreads.
            if (orientation == Configuration.ORIENTATION_PORTRAIT
                    || pageManager.isOnePagePerView()) {

                view = inflater.inflate(R.layout.viewer_infl_slider_single_item, container, false);

            } else {

                view = inflater.inflate(R.layout.viewer_infl_slider_double_item, container, false);
            }

            holders[holderPosition].root = view;
            holders[holderPosition].index = position;
            // Position 3 with two pages per view gives pages 6 and 7 before the shift below. With
            // one page per view page[0] equals the position.
            holders[holderPosition].page[0] = pageManager.getPagePerView() * position;
            holders[holderPosition].page[1] = holders[holderPosition].page[0] + 1;
            holders[holderPosition].scroller = view.findViewById(R.id.slide_scroll_wrapper);
            // Scroller height must be set before the layers are sized, since it follows the
            // current sinked and risen state.
            holders[holderPosition].scroller.setLayoutParams(buildScrollerLayoutParams(holders[holderPosition].scroller));

            if (orientation != Configuration.ORIENTATION_PORTRAIT
                && !pageManager.isOnePagePerView()) {

                // Shifts each spread back by one page, so position 0 shows -1 and 0 and position 3
                // shows 5 and 6. The left side of the first spread then stays empty.
                if (!BookConfig.FIRST_PAGE_POSITION) {
                    holders[holderPosition].page[0] -= 1;
                    holders[holderPosition].page[1] -= 1;
                }

                holders[holderPosition].zoomer = view.findViewById(R.id.slide_pinch_wrapper);
                holders[holderPosition].zoomer.setOnZoomListener(this);
                // In spreads the pinch wrapper handles touches itself only when landscape zoom is
                // enabled by resource.
                holders[holderPosition].zoomer.handleTouchEventSelf(landscapeZoomEnabled);

                // Each side is filled only if its page is inside 0 to PAGES - 1, which skips the
                // empty left of the first spread and a right page past the end of the book.
                if (holders[holderPosition].page[0] >= 0
                                && holders[holderPosition].page[0] < BookConfig.PAGES) {

                    int leftPage = holders[holderPosition].page[0];
                    // A thumbnail is shown first. update() later replaces it with the full bitmap
                    // for this page number.
                    Bitmap snapshot = pageManager.loadThumbnail(leftPage);

                    holders[holderPosition].book[0] = view.findViewById(R.id.left_book_image);
                    holders[holderPosition].book[0].setLayoutParams(buildPageLayoutParams(holders[holderPosition].book[0]));
                    holders[holderPosition].book[0].setImageBitmap(snapshot);

                    holders[holderPosition].painter[0] = new FingerPaintTool(context);
                    holders[holderPosition].canvas[0] = view.findViewById(R.id.left_drawing_canvas);
                    holders[holderPosition].canvas[0].setLayoutParams(buildPageLayoutParams(holders[holderPosition].canvas[0]));
                    // A new FingerPaintTool is made for each build and added to the canvas, then
                    // it loads the saved drawing stored under the zero-based page number.
                    holders[holderPosition].canvas[0].addView(holders[holderPosition].painter[0]);

                    holders[holderPosition].painter[0].loadDrawing(NotePaths.getPageDrawingPath(context, leftPage));

                    holders[holderPosition].linkLayer[0] = view.findViewById(R.id.left_link_layer);
                    holders[holderPosition].linkLayer[0].setLayoutParams(buildPageLayoutParams(holders[holderPosition].linkLayer[0]));
                    // Link, quiz and blur layers take one-based page numbers, so leftPage 4 is
                    // passed as 5. The note layer and the drawing path use 4 unchanged.
                    holders[holderPosition].linkLayer[0].updateLayer(leftPage + 1);

                    holders[holderPosition].quizLayer[0] = view.findViewById(R.id.left_quiz_layer);
                    holders[holderPosition].quizLayer[0].setLayoutParams(buildPageLayoutParams(holders[holderPosition].quizLayer[0]));
                    holders[holderPosition].quizLayer[0].updateLayer(leftPage + 1);

                    // Pages built after onRevealAnswers or onShowQuizGroup must show the same
                    // state, so the stored flags are applied here.
                    if (revealAnswer) {
                        holders[holderPosition].quizLayer[0].revealAnswers();
                    }
                    if (showQuizGroup.get(lastQuizGroup, false)) {
                        holders[holderPosition].quizLayer[0].showQuizGroup(lastQuizGroup);
                    }
                    // In blind mode the quiz layer is hidden and a blur layer is set up for the
                    // same one-based page.
                    if (BookConfig.BLIND_MODE) {
                        holders[holderPosition].quizLayer[0].setVisibility(View.GONE);
                        holders[holderPosition].blurLayer[0] = view.findViewById(R.id.left_blur_layer);
                        holders[holderPosition].blurLayer[0].setLayoutParams(buildPageLayoutParams(holders[holderPosition].quizLayer[0]));
                        holders[holderPosition].blurLayer[0].updateLayer(leftPage + 1);
                    }

                    holders[holderPosition].noteLayer[0] = view.findViewById(R.id.left_note_layer);
                    holders[holderPosition].noteLayer[0].updateLayer(leftPage);

                    // False marks the image as still a thumbnail, which lets update() replace it
                    // once and tells destroyItem not to recycle it.
                    holders[holderPosition].updated[0] = false;
                }
                // The right side repeats the left-side steps for page[1], with the same one-based
                // and zero-based numbering.
                if (holders[holderPosition].page[1] >= 0
                                && holders[holderPosition].page[1] < BookConfig.PAGES) {

                    int rightPage = holders[holderPosition].page[1];
                    Bitmap snapshot = pageManager.loadThumbnail(rightPage);

                    holders[holderPosition].book[1] = view.findViewById(R.id.right_book_image);
                    holders[holderPosition].book[1].setLayoutParams(buildPageLayoutParams(holders[holderPosition].book[1]));
                    holders[holderPosition].book[1].setImageBitmap(snapshot);

                    holders[holderPosition].painter[1] = new FingerPaintTool(context);
                    holders[holderPosition].canvas[1] = view.findViewById(R.id.right_drawing_canvas);
                    holders[holderPosition].canvas[1].setLayoutParams(buildPageLayoutParams(holders[holderPosition].canvas[1]));
                    holders[holderPosition].canvas[1].addView(holders[holderPosition].painter[1]);

                    holders[holderPosition].painter[1].loadDrawing(NotePaths.getPageDrawingPath(context, rightPage));

                    holders[holderPosition].linkLayer[1] = view.findViewById(R.id.right_link_layer);
                    holders[holderPosition].linkLayer[1].setLayoutParams(buildPageLayoutParams(holders[holderPosition].linkLayer[1]));
                    holders[holderPosition].linkLayer[1].updateLayer(rightPage + 1);

                    holders[holderPosition].quizLayer[1] = view.findViewById(R.id.right_quiz_layer);
                    holders[holderPosition].quizLayer[1].setLayoutParams(buildPageLayoutParams(holders[holderPosition].quizLayer[1]));
                    holders[holderPosition].quizLayer[1].updateLayer(rightPage + 1);

                    if (revealAnswer) {
                        holders[holderPosition].quizLayer[1].revealAnswers();
                    }
                    if (showQuizGroup.get(lastQuizGroup, false)) {
                        holders[holderPosition].quizLayer[1].showQuizGroup(lastQuizGroup);
                    }
                    if (BookConfig.BLIND_MODE) {
                        holders[holderPosition].quizLayer[1].setVisibility(View.GONE);
                        holders[holderPosition].blurLayer[1] = view.findViewById(R.id.right_blur_layer);
                        holders[holderPosition].blurLayer[1].setLayoutParams(buildPageLayoutParams(holders[holderPosition].quizLayer[1]));
                        holders[holderPosition].blurLayer[1].updateLayer(rightPage + 1);
                    }

                    holders[holderPosition].noteLayer[1] = view.findViewById(R.id.right_note_layer);
                    holders[holderPosition].noteLayer[1].updateLayer(rightPage);

                    holders[holderPosition].updated[1] = false;
                }

            } else {

                // The single layout loads its thumbnail and drawing by position, which equals the
                // page number when one page is shown per view.
                Bitmap snapshot = pageManager.loadThumbnail(position);

                holders[holderPosition].zoomer = view.findViewById(R.id.slide_pinch_wrapper);
                holders[holderPosition].zoomer.setOnZoomListener(this);

                // Portrait pages always take pinch touches. Landscape single pages take them if
                // zoom is enabled or the book itself is configured as landscape.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    holders[holderPosition].zoomer.handleTouchEventSelf(true);
                } else {
                    holders[holderPosition].zoomer.handleTouchEventSelf(landscapeZoomEnabled || BookConfig.ORIENTATION == Configuration.ORIENTATION_LANDSCAPE);
                }

                holders[holderPosition].book[0] = view.findViewById(R.id.book_image);
                holders[holderPosition].book[0].setLayoutParams(buildPageLayoutParams(holders[holderPosition].book[0]));
                holders[holderPosition].book[0].setImageBitmap(snapshot);
                // In landscape the image is drawn without a hardware layer from the start.
                // onStopZoom later sets LAYER_TYPE_HARDWARE on it like every other image.
                if (pageManager.isLandscape()) {
                    holders[holderPosition].book[0].setLayerType(View.LAYER_TYPE_NONE, null);
                }

                holders[holderPosition].painter[0] = new FingerPaintTool(context);
                holders[holderPosition].canvas[0] = view.findViewById(R.id.drawing_canvas);
                holders[holderPosition].canvas[0].setLayoutParams(buildCanvasLayoutParams(holders[holderPosition].canvas[0]));
                holders[holderPosition].canvas[0].addView(holders[holderPosition].painter[0]);

                holders[holderPosition].painter[0].loadDrawing(NotePaths.getPageDrawingPath(context, position));

                // For books not configured as landscape, the canvas gets page margins as padding.
                // For landscape books buildCanvasLayoutParams applies them as layout margins
                // instead.
                if (BookConfig.ORIENTATION != Configuration.ORIENTATION_LANDSCAPE) {
                    holders[holderPosition].canvas[0].setPadding(marginLeft, marginTop, marginLeft, marginTop);
                }

                holders[holderPosition].linkLayer[0] = view.findViewById(R.id.link_layer);
                holders[holderPosition].linkLayer[0].setPadding(marginLeft, marginTop, marginLeft, marginTop);
                holders[holderPosition].linkLayer[0].updateLayer(position + 1);

                holders[holderPosition].quizLayer[0] = view.findViewById(R.id.quiz_layer);
                holders[holderPosition].quizLayer[0].setPadding(marginLeft, marginTop, marginLeft, marginTop);
                holders[holderPosition].quizLayer[0].updateLayer(position + 1);

                if (revealAnswer) {
                    holders[holderPosition].quizLayer[0].revealAnswers();
                }
                if (showQuizGroup.get(lastQuizGroup, false)) {
                    holders[holderPosition].quizLayer[0].showQuizGroup(lastQuizGroup);
                }
                if (BookConfig.BLIND_MODE) {
                    holders[holderPosition].quizLayer[0].setVisibility(View.GONE);
                    holders[holderPosition].blurLayer[0] = view.findViewById(R.id.blur_layer);
                    holders[holderPosition].blurLayer[0].setPadding(marginLeft, marginTop, marginLeft, marginTop);
                    holders[holderPosition].blurLayer[0].updateLayer(position + 1);
                }

                holders[holderPosition].noteLayer[0] = view.findViewById(R.id.note_layer);
                holders[holderPosition].noteLayer[0].updateLayer(position);

                holders[holderPosition].updated[0] = false;
            }

            // Only newly built roots are added, so a reused holder is never added to the container
            // twice.
            container.addView(holders[holderPosition].root);
        }
        return holders[holderPosition].root;
    }

    public boolean isRised() {
        return risen;
    }

    public boolean isSinked() {
        return sinked;
    }

    /**
     * instantiateItem returns the root view itself as the key, so identity with the view is
     * enough.
     */
    @Override public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Reports zoom only when landscape zoom is enabled. A page counts as zoomed when the matching
     * holder's scale is above ZOOM_SCALE_MIN, and if several holders match, the last one decides.
     */
    public boolean isZoomed() {
        boolean zoomed = false;
        if (landscapeZoomEnabled) {
            int currentPage = pageManager.getPageNumber();
            if (holders != null) {
                for (PageViews holder : holders) {
                    if (holder.page[0] == currentPage) {
                        zoomed = holder.zoomer.getCurrentScale() > ZoomFrameLayout.ZOOM_SCALE_MIN;
                    }
                }
            }
        }
        return zoomed;
    }

    public void onDrawingComplete(DrawingOverlay overlay) {

        int currentPage = pageManager.getPageNumber();
        // The holder is found by the left page it shows. If none shows it, nothing happens.
        for (PageViews holder : holders) {
            if (holder.page[0] == currentPage) {
                holder.scroller.setDrawing(false);
                overlay.detachCanvas();
                break;
            }
        }
    }

    /**
     * Only a holder that shows the current page as its left page and has a pinch wrapper is used.
     * Its scroller enters drawing mode and the overlay draws on its left canvas, and
     * onDrawingComplete undoes both.
     */
    public void onDrawingStart(DrawingOverlay overlay) {

        int currentPage = pageManager.getPageNumber();

        for (PageViews holder : holders) {
            if (holder.page[0] == currentPage
                            && holder.zoomer != null) {
                holder.scroller.setDrawing(true);
                overlay.attachCanvas(holder.canvas[0]);
                break;
            }
        }
    }

    /**
     * Hides the group on every live quiz layer and records it as hidden, so pages built later skip
     * it.
     */
    public void onHideQuizGroup(int type) {
        for (PageViews holder : holders) {
            if (holder != null) {
                if (holder.quizLayer != null && holder.quizLayer.length > 0) {
                    for (QuizLayer layer : holder.quizLayer) {
                        if (layer != null) {
                            layer.hideQuizGroup(type);
                        }
                    }
                }
            }
        }
        showQuizGroup.put(type, false);
    }

    /**
     * Reveals answers on every quiz layer present in the holders. The flag also makes pages built
     * later reveal them.
     */
    public void onRevealAnswers() {
        for (PageViews holder : holders) {
            if (holder != null) {
                if (holder.quizLayer != null && holder.quizLayer.length > 0) {
                    for (QuizLayer layer : holder.quizLayer) {
                        if (layer != null) {
                            layer.revealAnswers();
                        }
                    }
                }
            }
        }
        revealAnswer = true;
    }

    /**
     * Shows the group on every quiz layer present and stores it as the group to reapply to later
     * pages. Only this last type is reapplied, not earlier ones still marked true.
     */
    public void onShowQuizGroup(int type) {
        for (PageViews holder : holders) {
            if (holder != null) {
                if (holder.quizLayer != null && holder.quizLayer.length > 0) {
                    for (QuizLayer layer : holder.quizLayer) {
                        if (layer != null) {
                            layer.showQuizGroup(type);
                        }
                    }
                }
            }
        }
        lastQuizGroup = type;
        showQuizGroup.put(type, true);
    }

    /**
     * Removes the hardware layer from every page image in live holders while a pinch zoom runs.
     */
    @Override public void onStartZoom() {
        for (PageViews holder : holders) {
            // Free holders have index -1 and are skipped.
            if (holder.index >= 0 && holder.book != null && holder.book.length > 0) {
                for (ImageView book : holder.book) {
                    if (book != null) {
                        book.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                }
            }
        }
    }

    /**
     * Restores hardware layers on all live page images once the zoom ends.
     */
    @Override public void onStopZoom() {
        for (PageViews holder : holders) {
            if (holder.index >= 0 && holder.book != null && holder.book.length > 0) {
                for (ImageView book : holder.book) {
                    if (book != null) {
                        book.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                }
            }
        }
    }

    /**
     * Hides revealed answers on every quiz layer and clears the flag, so later pages start
     * unrevealed.
     */
    public void onUnrevealAnswers() {
        for (PageViews holder : holders) {
            if (holder != null) {
                if (holder.quizLayer != null && holder.quizLayer.length > 0) {
                    for (QuizLayer layer : holder.quizLayer) {
                        if (layer != null) {
                            layer.unrevealAnswers();
                        }
                    }
                }
            }
        }
        revealAnswer = false;
    }

    /**
     * Pushes a new blind state to existing blur layers. The one-based page for the left layer is
     * leftPage + 1 and for the right is leftPage + 2, so a spread with left page 4 updates pages 5
     * and 6. Freed holders pass 0, since their page number is -1.
     */
    public void onUpdateBlur(boolean blind) {

        boolean ope = pageManager.isOnePagePerView();

        for (PageViews holder : holders) {
            int leftPage = holder.page[0];
            if (ope) {
                if (null != holder.blurLayer && null != holder.blurLayer[0]) {
                    holder.blurLayer[0].updateBlur(leftPage + 1, blind);
                }
            } else {
                if (null != holder.blurLayer && null != holder.blurLayer[0]) {
                    holder.blurLayer[0].updateBlur(leftPage + 1, blind);
                }
                if (null != holder.blurLayer && null != holder.blurLayer[1]) {
                    holder.blurLayer[1].updateBlur(leftPage + 2, blind);
                }
            }
        }
    }

    /**
     * The ring slot is chosen from the page argument. It scrolls only when y lies beyond the
     * visible bottom.
     */
    public void scrollTo(int page, int y) {

        LockableScrollView scroller = holders[page % HOLDER_COUNT].scroller;

        if (scroller != null) {
            final int scroll = computeScrollOffset(scroller.getScrollY(), y);
            if (scroll > 0) {
                // Posting on the scroller defers the scroll until the view's pending layout has
                // run.
                scroller.post(() -> scroller.smoothScrollBy(0, scroll));
            }
        }
    }

    /**
     * Applies to any holder whose left or right page equals the current page, so in spreads either
     * side matches.
     */
    public void setChildDragging(boolean dragging) {
        int currentPage = pageManager.getPageNumber();
        for (PageViews holder : holders)
            if (holder.page[0] == currentPage || holder.page[1] == currentPage) {
                holder.scroller.setChildDragging(dragging);
            }
    }

    public void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }

    /**
     * Restores the fields only. Pages already built keep their state until rebuilt or until the
     * on* calls are made.
     */
    public void setPreferences(SliderPreferences preferences) {
        revealAnswer = preferences.revealAnswer;
        sinked = preferences.sinked;
        risen = preferences.risen;
        showQuizGroup = preferences.showQuizGroup;
        lastQuizGroup = preferences.lastQuizGroupType;
    }

    /**
     * Stores the keyboard flag, then sets the new height on the LayoutParams taken from the slot
     * for the current page number. It hands that one params object to every holder's scroller, so
     * they all share it.
     */
    public void setRised(boolean rised) {

        int currentPage = pageManager.getPageNumber();
        risen = rised;

        if (holders[currentPage % HOLDER_COUNT] != null
                        && holders[currentPage % HOLDER_COUNT].scroller != null) {

            ViewGroup.LayoutParams layoutParams = holders[currentPage % HOLDER_COUNT].scroller.getLayoutParams();
            layoutParams.height = computeViewHeight();

            for (PageViews holder : holders) {
                if (null != holder) {
                    ScrollView scroller = holder.scroller;
                    if (null != scroller) {
                        scroller.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }

    /**
     * Like setChildDragging, this toggles scrolling on each holder whose left or right page is the
     * current page.
     */
    public void setScrollEnable(boolean enable) {

        int currentPage = pageManager.getPageNumber();

        for (PageViews holder : holders) {
            if (holder.page[0] == currentPage || holder.page[1] == currentPage) {
                holder.scroller.setScrollEnabled(enable);
            }
        }
    }

    /**
     * Stores the target in the PendingScroll helper and runs the scroll later. It takes effect
     * only in landscape one-page mode when the helper is enabled.
     */
    public void setScrollPosition(int position, float offset) {

        scrollHelper.set(position, (int) offset);

        scrollHelper.post(() -> {
            if (pageManager.isLandscape()
                    && pageManager.isOnePagePerView()
                    && scrollHelper.isEnabled()) {

                // The slot is taken from the page stored in the helper when the posted block runs,
                // not from the argument captured here.
                int pageIndex = scrollHelper.page % HOLDER_COUNT;
                if (pageIndex >= 0 && holders[pageIndex] != null) {
                    scrollHelper.setScroller(holders[pageIndex].scroller);
                    scrollHelper.scrollTo();
                }
            }
        });
    }

    /**
     * Updates the flag at once and resizes all scrollers after the delay. Each scroller reads
     * computeViewHeight when the delayed block runs.
     */
    public void setSinked(boolean sinked) {
        int currentPage = pageManager.getPageNumber();
        this.sinked = sinked;
        if (holders[currentPage % HOLDER_COUNT] != null
                        && holders[currentPage % HOLDER_COUNT].scroller != null) {

            // A sink waits 380 ms before resizing, and a rise resizes on the next run of the
            // message queue.
            long delay = sinked ? 380 : 0;
            holders[currentPage % HOLDER_COUNT].scroller.postDelayed(() -> {

                for (PageViews holder : holders) {

                    if (null != holder) {
                        ScrollView scroller = holder.scroller;
                        if (null != scroller) {
                            ViewGroup.LayoutParams layoutParams = scroller.getLayoutParams();
                            layoutParams.height = computeViewHeight();
                            holder.scroller.setLayoutParams(layoutParams);
                        }
                    }
                }
            }, delay);
        }
    }

    /**
     * Swaps a full bitmap into every holder showing this page. It ignores null or recycled
     * bitmaps, and the updated flags keep each slot from being replaced twice.
     */
    public void update(int position, Bitmap bitmap) {

        if (holders == null || bitmap == null || bitmap.isRecycled()) { return; }

        for (PageViews holder : holders) {
            if (holder.page[0] == position && !holder.updated[0]) {
                holder.book[0].setImageBitmap(bitmap);
                holder.updated[0] = true;
            }
        }

        // Right-hand images exist only in two-page spreads, so this pass is skipped with one page
        // per view.
        if (null != pageManager && pageManager.getPagePerView() == 2) {
            for (PageViews holder : holders) {
                if (holder.page[1] == position && !holder.updated[1]) {
                    holder.book[1].setImageBitmap(bitmap);
                    holder.updated[1] = true;
                }
            }
        }
    }

    /**
     * Gives how far y lies below the visible bottom, adjusted by MARGIN_TOP. With y = 1500, view
     * height 1000, scrollY 200 and MARGIN_TOP 50, the result is 350, so scrollTo moves down 350. A
     * result of 0 or less means y is already visible.
     */
    private int computeScrollOffset(int scrollY, int scrollBy) {
        return scrollBy - computeViewHeight() - scrollY + PageLayout.MARGIN_TOP;
    }

    /**
     * Starts from the page-sized params and, only for books configured as landscape, offsets the
     * canvas by the page margins.
     */
    private FrameLayout.LayoutParams buildCanvasLayoutParams(View view) {

        FrameLayout.LayoutParams layoutParams = buildPageLayoutParams(view);

        if (BookConfig.ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.topMargin = PageLayout.MARGIN_TOP;
            layoutParams.leftMargin = PageLayout.MARGIN_LEFT;
        }
        return layoutParams;
    }

    /**
     * Changes the view's existing params in place, which must be FrameLayout params. It sizes them
     * to the page size, and with top gravity in one-page mode it uses the view height and pins the
     * page to the top.
     */
    private FrameLayout.LayoutParams buildPageLayoutParams(View view) {

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = pageManager.getPageHeight();
        layoutParams.width = pageManager.getPageWidth();

        if (pageGravityTop && pageManager.isOnePagePerView()) {
            layoutParams.height = pageManager.getViewHeight();
            layoutParams.gravity = Gravity.TOP;
        }
        return layoutParams;
    }

    private ViewGroup.LayoutParams buildScrollerLayoutParams(LockableScrollView scroller) {
        ViewGroup.LayoutParams layoutParams = scroller.getLayoutParams();
        layoutParams.height = computeViewHeight();
        return layoutParams;
    }

    /**
     * POSITION_NONE makes the ViewPager treat every item as changed on notifyDataSetChanged, so
     * all visible pages are destroyed and rebuilt.
     */
    @Override public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
