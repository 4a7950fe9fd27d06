/*
 * Shows the book's pages in a swipeable LockableViewPager, with one or two pages per view, and
 * keeps PageManager, PagingHandler and the event bus in step with what the user sees. enable()
 * inflates the pager, installs a PageSliderAdapter and page-change listener and registers on the
 * EventBus. disable() tears all of this down and unregisters. While enabled, bus events forward
 * quiz, blur, drawing, drag and lock changes to the adapter and pager. Page changes send message
 * 2000 through the messenger, and neighbouring pages are requested with message 2001 after short
 * delays, gated by the device memory size.
 */
package com.taldaro.viewer.main.slider;


import com.taldaro.travalloon.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.event.EventBus;
import com.taldaro.event.NoteEvents;
import com.taldaro.event.SyncEvents;
import com.taldaro.event.ViewEvents;
import com.taldaro.device.MemoryUtils;
import com.taldaro.view.LockableViewPager;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.PageLayout;
import com.taldaro.viewer.blur.BlurPreferences;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.data.PagingHandler;
import com.taldaro.viewer.events.Exercise;
import com.taldaro.viewer.events.Locks;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.events.Rating;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.layer.QuizLayer;
import com.taldaro.viewer.main.PagingController;
import com.taldaro.viewer.quizitem.ExerciseItem;
import com.taldaro.viewer.quiz.submit.QuizSubmitHelper;
import com.taldaro.viewer.view.DrawingOverlay;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;

@SuppressLint("ClickableViewAccessibility")
public class PageSlider extends PagingController implements View.OnTouchListener {

    /**
     * Wait before preloadAround requests the neighbours of a settled page.
     */
    private static final int PRELOAD_DELAY_MS = 240;
    /**
     * Delay for the centre settle message and for single-page preload requests.
     */
    private static final int MESSAGE_DELAY_MS = 160;
    private static final int LOW_MEMORY_LIMIT = 128;
    private static final int DEFAULT_INDEX = 0;

    /**
     * True when MemoryUtils reports more than LOW_MEMORY_LIMIT. preloadAround does nothing unless
     * this is set.
     */
    private boolean lowMemory;
    /**
     * True when memory exceeds 256. shouldPreload needs it before preloading in two-page view.
     */
    private boolean highMemory;
    /**
     * Set by the drawing start and end events. While true, onDoubleTab ignores taps.
     */
    private boolean drawing = false;
    /**
     * Guards disable() so teardown runs once, and makes onTouch forward events only between
     * enable() and disable().
     */
    private boolean enabled = false;
    /**
     * A drag start sets this to true, which cancels the delayed neighbour preload that
     * preloadAround armed by setting it false.
     */
    private boolean settled = true;

    // Page around which the neighbouring pages are preloaded.
    private int preloadTarget = -1;
    /**
     * Last state reported to onPageScrollStateChanged. isSettledAtCenter and onDoubleTab read it.
     */
    private int scrollState = 0;
    private Context context;
    private PagingHandler messenger;
    private PageManager pageState;
    private ViewGroup container;
    private LockableViewPager viewPager;
    private PageSliderAdapter pageAdapter;

    public PageSlider(Context context, ViewGroup container) {
        // Memory flags are read first so they are fixed before any preload decision.
        linkMemoryState(context);

        this.context = context;
        this.container = container;
        this.messenger = PagingHandler.getInstance(context);
        this.pageState = PageManager.getInstance(context);
    }

    private void linkMemoryState(Context context) {
        int mem = MemoryUtils.getMemorySize(context);
        this.lowMemory = mem > LOW_MEMORY_LIMIT;
        this.highMemory = mem > 256;
    }

    @Override
    public void disable() {
        // Only tears down a pager that enable() built. Nulling viewPager makes the null-checking
        // handlers and the delayed showPage task return early afterwards.
        if (enabled) {
            pageAdapter = null;
            viewPager.setOnTouchListener(null);
            viewPager.setOnPageChangeListener(null);
            viewPager.setAdapter(null);
            viewPager = null;
            container.removeAllViews();
            EventBus.unregister(this);
        }
        enabled = false;
    }

    @Override
    public void enable() {
        int cur = pageState.getPageNumber();
        // Inflates into container, so disable() must removeAllViews before the next enable() adds
        // another pager.
        View root = LayoutInflater.from(context).inflate(R.layout.viewer_infl_slider_wapper, container);

        scrollState = ViewPager.SCROLL_STATE_IDLE;
        pageAdapter = new PageSliderAdapter(context);

        viewPager = root.findViewById(R.id.slider_wrapper);
        viewPager.setCurrentItem(cur);
        viewPager.setAdapter(pageAdapter);
        // Keeps one page on each side of the current item alive in the pager.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnTouchListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private static final int MSG_PAGE_SETTLE = 0;

            @SuppressLint("HandlerLeak")
            private Handler settleHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_PAGE_SETTLE) {
                        EventBus.post(new Locks.PagePpv(2, BookConfig.PAGES));
                    }
                }
            };

            private boolean isSettledAtCenter(int pos, float offset) {
                // Matches when the pager stops exactly on the middle item while the last reported
                // state is still dragging.
                return pos == (BookConfig.PAGES - 1) / 2 && offset == 0f
                        && scrollState == ViewPager.SCROLL_STATE_DRAGGING;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        int cur = viewPager.getCurrentItem();
                        // In multi-page views preloading starts from the left page of the spread
                        // rather than from the pager item.
                        if (!pageState.isOnePagePerView()) {
                            cur = pageState.getLeftPageNumber();
                        }
                        requestPreload(cur);
                        preloadAround(cur);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // Cancels the neighbour preload still pending from preloadAround.
                        settled = true;
                        break;
                }
                // Stored after the switch, so isSettledAtCenter sees the previous state during the
                // callbacks of this change.
                scrollState = state;
            }

            @Override
            public void onPageScrolled(int pos, float offset, int pixels) {
                // Every scroll callback cancels the pending settle message, so only a pause at the
                // centre delivers it.
                settleHandler.removeMessages(MSG_PAGE_SETTLE);
                if (pageState.isTwoPagePerView()) {
                    if (isSettledAtCenter(pos, offset)) {
                        settleHandler.sendEmptyMessageDelayed(MSG_PAGE_SETTLE, MESSAGE_DELAY_MS);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                int ppv = pageState.getPagePerView();
                // Turns the pager item into a page number. With two pages per view and no leading
                // first-page slot, every item but 0 starts one page earlier, e.g. item 3 gives 6,
                // then 5.
                position *= ppv;
                if (pageState.isTwoPagePerView() && !BookConfig.FIRST_PAGE_POSITION) {
                    // Since left-side of 0-indexed page is actually 1-indexed right-side page.
                    if (position > 0) {
                        position--;
                    }
                }
                messenger.send(2000, position);
                EventBus.post(new Locks.PagePpv(ppv, position));
            }
        });
        // Posted so the layout params exist when setLayout sizes the pager.
        viewPager.post(() -> setLayout());

        enabled = true;
        showPage(cur, false);
        requestPreload(cur);
        preloadAround(cur);
        // The pager's initial item is already 0, so selection does not change for page 0 and the
        // lock state is posted here directly.
        if (cur == 0) {
            EventBus.post(new Locks.PagePpv(pageState.getPagePerView(), cur));
        }
        EventBus.register(this);
    }

    /**
     * Get currently active view.
     */
    @Override
    public View getCurrentView() {
        if (pageAdapter != null) {
            return pageAdapter.getCurrentView();
        }
        return null;
    }

    /**
     * Collects exercise submits from the quiz layers of all held pages.
     */
    @Override
    public ArrayList<ExerciseItem> getExerciseSubmitsFromPages(String didUserId) {
        ArrayList<ExerciseItem> submits = new ArrayList<>();

        PageViews[] holder = pageAdapter.getHolder();
        if (holder == null || holder.length == 0) {
            return submits;
        }

        for (PageViews pageHolder : holder) {
            if (pageHolder == null) {
                continue;
            }

            QuizLayer[] quizLayer = pageHolder.quizLayer;
            if (quizLayer == null || quizLayer.length <= 0) {
                continue;
            }

            for (int i = 0, nLayers = quizLayer.length; i < nLayers; i++) {
                submits.addAll(QuizSubmitHelper.filterExerciseFromQuizLayer(didUserId, quizLayer[i]));
            }
        }

        return submits;
    }

    @Override
    public void onDoubleTab(float x, float y) {
        // Double tap switches between one and two pages per view, only in landscape and only when
        // the page is not risen, zoomed or being drawn on.
        if (!pageState.isLandscape()) {
            return;
        }

        if (pageAdapter.isRised() || pageAdapter.isZoomed() || drawing) {
            return;
        }

        float ratio = PageLayout.RATIO;

        int ppv = pageState.getPagePerView();
        // Resolved with the old view mode, so the tapped page of a spread is kept.
        int position = resolvePageAt(ppv, x);

        ppv = pageState.switchPagePerView();
        SliderPreferences preferences = pageAdapter.getPreferences();
        int next = preferences.renewedPageIndex(ppv, position);

        // Page number of the first page of the new view, e.g. index 3 with two pages per view
        // gives 6.
        position = next * ppv;

        pageState.setPageNumber(position);


        // A fresh adapter is built for the new mode, carrying over the old preferences and the tap
        // height scaled by PageLayout.RATIO.
        pageAdapter = new PageSliderAdapter(context);
        pageAdapter.setPreferences(preferences);
        pageAdapter.setScrollPosition(next, y * ratio);

        // Clearing the adapter first forces the pager to drop its pages from the old mode.
        viewPager.setAdapter(null);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(next);
        if (preferences.sinked) {
            pageAdapter.setSinked(true);
        }

        // During a scroll, preloading is left to the idle callback of onPageScrollStateChanged.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            if (!pageState.isOnePagePerView()) {
                next = pageState.getLeftPageNumber();
            }
            requestPreload(next);
            preloadAround(next);
        }

        EventBus.post(new Rating.PpvChange(ppv));
    }

    @Override
    @Subscribe
    public void onDrawingCompleted(ViewEvents.DrawingEndEvent event) {
        if (viewPager == null || pageAdapter == null || event == null || event.drawingView == null) {
            // The flag is updated even without a pager, so onDoubleTab stays in step with the
            // drawing state.
            drawing = false;
            return;
        }

        pageAdapter.onDrawingComplete((DrawingOverlay) event.drawingView);
        viewPager.setDrawing(false);
        drawing = false;
    }

    @Override
    @Subscribe
    public void onDrawingLoad(ViewEvents.DrawingLoadEvent event) {
        return;
    }

    @Override
    @Subscribe
    public void onDrawingStart(ViewEvents.DrawingStartEvent event) {
        if (viewPager == null || pageAdapter == null || event == null || event.drawingView == null) {
            drawing = true;
            return;
        }

        pageAdapter.onDrawingStart((DrawingOverlay) event.drawingView);
        viewPager.setDrawing(true);
        drawing = true;
    }

    @Subscribe
    public void onExerciseFocusViewClosed(QuizState.PageList event) {
        // Page 0 and below, and the page already shown, cause no jump.
        if (event.page <= 0) {
            return;
        }
        if (pageState.isCurrentPage(event.page)) {
            return;
        }
        showPage(event.page, true);
    }

    @Subscribe
    public void onHideQuizGroups(QuizState.QuizGroupHide event) {
        if (pageAdapter != null) {
            pageAdapter.onHideQuizGroup(event.quizGroupType);
        }
    }

    @Subscribe
    public void onLayoutBlur(BlurPreferences.BlurState event) {
        if (pageAdapter != null) {
            pageAdapter.onUpdateBlur(event.blurring);
        }
    }

    @Subscribe
    public void onLockStateChanged(Locks.LockState state) {
        if (viewPager == null || state == null) {
            return;
        }
        // A locked state turns pager swiping off, and an unlocked state turns it on.
        viewPager.setPagingEnabled(!state.lock);
    }

    @Subscribe
    public void onNoteDragStart(NoteEvents.NoteDragStart event) {
        // Both the adapter and the pager are told a note is dragged, so a swipe does not compete
        // with the drag.
        pageAdapter.setChildDragging(true);
        viewPager.setChildDragging(true);
    }

    @Subscribe
    public void onNoteDragStop(NoteEvents.NoteDragEnd event) {
        pageAdapter.setChildDragging(false);
        viewPager.setChildDragging(false);
    }

    @Override
    @Subscribe
    public void onPageJump(States.PageJump event) {
        if (event.lock) {
            viewPager.setPagingEnabled(false);
        } else {
            viewPager.setPagingEnabled(true);
        }
        // Animated, so showPage may refresh the adapter if the target view is missing afterwards.
        showPage(event.pageNumber, true);
    }

    @Subscribe
    public void onQuizDragEnd(SyncEvents.QuizDragEndEvent event) {
        pageAdapter.setChildDragging(false);
        viewPager.setChildDragging(false);
    }

    @Subscribe
    public void onQuizDragStart(SyncEvents.QuizDragStartEvent event) {
        pageAdapter.setChildDragging(true);
        viewPager.setChildDragging(true);
    }

    @Subscribe
    public void onRequestExerciseSelect(Exercise.ExerciseOrder event) {
        // Searches every held page for the requested exercise. A match on another page posts a
        // PageJump, which onPageJump then handles.
        PageViews[] holder = pageAdapter.getHolder();

        if (holder == null || holder.length == 0) {
            return;
        }

        for (PageViews pageHolder : holder) {
            if (pageHolder == null) {
                continue;
            }

            QuizLayer[] quizLayer = pageHolder.quizLayer;
            if (quizLayer == null || quizLayer.length <= 0) {
                continue;
            }

            for (int i = 0, nLayers = quizLayer.length; i < nLayers; i++) {
                if (QuizSubmitHelper.hasExerciseInQuizLayer(event.exerciseId, event.order, quizLayer[i])) {
                    // Jumps to the first page the holder covers.
                    int targetPage = pageHolder.page[0];
                    int curPage = pageState.getPageNumber();

                    if (targetPage != curPage) {
                        EventBus.post(new States.PageJump(targetPage, curPage));
                    }
                }
            }
        }
    }

    @Subscribe
    public void onRevealAnswers(QuizState.AnswersReveal event) {
        if (pageAdapter != null) {
            pageAdapter.onRevealAnswers();
        }
    }

    @Subscribe
    public void onShowQuizGroups(QuizState.QuizGroupShow event) {
        if (pageAdapter != null) {
            pageAdapter.onShowQuizGroup(event.quizGroupType);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Forwards touches to the pager itself. Returning true consumes every event, even when
        // disabled.
        if (enabled) {
            viewPager.onTouchEvent(event);
        }
        return true;
    }

    @Subscribe
    public void onUnrevealAnswers(QuizState.AnswersUnreveal event) {
        if (pageAdapter != null) {
            pageAdapter.onUnrevealAnswers();
        }
    }

    @Override
    public void onUpdate(int position, Bitmap bitmap) {
        if (pageAdapter != null) {
            pageAdapter.update(position, bitmap);
        }
    }

    @Override
    public void scrollTo(int offset) {
        if (pageAdapter != null) {
            // Scrolls the page held at the pager's current item.
            pageAdapter.scrollTo(viewPager.getCurrentItem(), offset);
        }
    }

    @Override
    public void setKeyboardHeight(int height) {
        super.setKeyboardHeight(height);
        pageAdapter.setKeyboardHeight(height);
    }

    @Override
    public void setLayout() {
        if (viewPager == null) {
            return;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        // Sizes the pager to the window size recorded in PageLayout.
        params.width = PageLayout.WINDOW_WIDTH;
        params.height = PageLayout.WINDOW_HEIGHT;
        viewPager.setLayoutParams(params);
    }

    @Override
    public void setRised(boolean rised) {
        super.setRised(rised);
        pageAdapter.setRised(rised);
    }

    @Override
    public void setSinked(boolean sinked) {
        super.setSinked(sinked);
        pageAdapter.setSinked(sinked);
    }

    /**
     * Requests the pages next to the given page after a short delay, unless dragging starts meanwhile.
     */
    private void preloadAround(int cur) {
        if (!lowMemory || pageState == null) {
            return;
        }

        this.settled = false;
        this.preloadTarget = cur;

        // preloadTarget is overwritten by later calls, so a pending task always uses the latest
        // target. With target 4 and two pages per view, it requests 6 and 2.
        viewPager.postDelayed(() -> {
            if (settled || !shouldPreload()) {
                return;
            }
            int i = preloadTarget;
            int offset = pageState.getPagePerView();
            requestPreload(i + offset);
            requestPreload(i - offset);
        }, PRELOAD_DELAY_MS);
    }

    private void requestPreload(int position) {
        int next = position + 1;
        int delay;
        // Case 2 falls through into case 1. Two pages per view request position + 1 after 176 ms
        // and position after MESSAGE_DELAY_MS, while one page per view requests only position. Any
        // index outside 0 to PAGES - 1 is skipped.
        switch (pageState.getPagePerView()) {
            case 2:
                if (next >= 0 && BookConfig.PAGES > next) {
                    delay = 176;
                    messenger.sendDelayed(2001, next, delay);
                }
            case 1:
                if (position >= 0 && BookConfig.PAGES > position) {
                    delay = MESSAGE_DELAY_MS;
                    messenger.sendDelayed(2001, position, delay);
                }
                break;
            default:
                break;
        }
    }

    private int resolvePageAt(int ppv, float x) {
        int cur = viewPager.getCurrentItem();
        if (ppv == 2) {
            // In two-page view a tap left of the pager's centre picks the spread's left page,
            // otherwise its right page.
            float center = viewPager.getWidth() / 2;
            if (center > x) {
                cur = pageAdapter.getLeftPageNumber(cur);
            } else {
                cur = pageAdapter.getRightPageNumber(cur);
            }
        }
        return cur;
    }

    private boolean shouldPreload() {
        // One page per view needs the lowMemory flag, two pages per view need highMemory.
        return (lowMemory && pageState.isOnePagePerView()) || (highMemory && pageState.isTwoPagePerView());
    }

    /**
     * Scroll top page for given page number.
     *
     * @param pageNum Page number to go to.
     */
    private void showPage(int pageNum, boolean animated) {
        int pagePerView = pageState.getPagePerView();
        // Maps a page number to a pager item. Without a leading first-page slot, the remainder
        // moves odd pages one item on, e.g. page 5 gives 2 + 1 = 3, page 4 gives 2.
        int position = pageNum / pagePerView;
        if (BookConfig.FIRST_PAGE_POSITION) {
            // **| [01], [23], ...
        } else {
            if (pagePerView == 2) {
                // | [01], [23], ... **|
                position += pageNum % pagePerView;
            }
        }

        // Page 0 sends message 2000 here because onPageSelected does not fire for the pager's
        // initial item.
        if (pageNum == DEFAULT_INDEX && messenger != null) {
            messenger.send(2000, pageNum);
        }

        viewPager.setCurrentItem(position);

        if (animated) {
            final int target = position;
            // After 480 ms, if the pager is still on the target item and the adapter has no
            // current view, the adapter data is refreshed so the page is rebuilt.
            viewPager.postDelayed(() -> {
                if (viewPager == null
                        || viewPager.getCurrentItem() != target
                        || pageAdapter.getCurrentView() != null) {
                    return;
                }
                pageAdapter.notifyDataSetChanged();
            }, 480);
        }
    }
}
