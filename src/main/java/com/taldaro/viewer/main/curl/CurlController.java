/*
 * Shows book pages in a page-curl view with pinch-zoom, link, quiz and note layers and a drawing
 * canvas on top; enable inflates all of them into the parent and disable tears them down. Touches
 * on the curl view are routed by pointer count: one finger turns pages at minimum zoom, two
 * fingers go to the pinch layer, and nothing passes while a drawing is open. Event-bus subscribers
 * handle page jumps, drawing start and end, and note drags, and most of them toggle whether the
 * lockable scroll wrapper may scroll. In portrait the wrapper's height and scroll permission
 * follow the sunk and raised states kept by the base class, while in landscape scrolling is
 * switched on. enable must run first, since many methods dereference the views it looks up.
 */
package com.taldaro.viewer.main.curl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taldaro.event.EventBus;
import com.taldaro.event.NoteEvents;
import com.taldaro.event.ViewEvents;
import com.taldaro.view.LockableScrollView;
import com.taldaro.view.PinchPageLayout;
import com.taldaro.view.PinchZoomLayout;
import com.taldaro.view.ZoomFrameLayout;
import com.taldaro.viewer.PageLayout;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.data.PagePreview;
import com.taldaro.viewer.data.PagingHandler;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.res.R;
import com.taldaro.viewer.layer.LinkLayer;
import com.taldaro.viewer.layer.NoteLayer;
import com.taldaro.viewer.layer.QuizLayer;
import com.taldaro.viewer.main.PagingController;
import com.taldaro.viewer.pen.FingerPaintTool;
import com.taldaro.viewer.quizitem.ExerciseItem;
import com.taldaro.viewer.supplement.SupplementView;
import com.taldaro.viewer.view.DrawingOverlay;

import java.util.ArrayList;

/**
 * Pages through the book with a page-curl view, with pinch zoom,
 * link, quiz and note layers and a drawing canvas on top.
 */
@SuppressLint("ClickableViewAccessibility")
public class CurlController extends PagingController
        implements
        View.OnTouchListener,
        ZoomFrameLayout.ZoomListener {
    private Context context;
    private ViewGroup parent;

    private PageManager pageState;
    private PagingHandler pageEvents;
    private CurlPageProvider pageProvider;

    private LockableScrollView scrollWrapper;
    private CurlView curlView;
    private PinchPageLayout pinchLayer;
    private ImageView pinchImage;

    private LinkLayer linkLayer;
    private QuizLayer quizLayer;
    private NoteLayer noteLayer;

    private FrameLayout pinchWrapper;
    private ImageView pinchDrawing;
    private FrameLayout drawingCanvas;
    private FingerPaintTool penCanvas;
    /**
     * Set by onDrawingStart and cleared by onDrawingCompleted; while it is set, onTouch swallows
     * every event.
     */
    private boolean drawingInProgress;

    /**
     * Height of the supplement panel, read in enable; calculateHeight subtracts it when sunk.
     */
    private int defaultHeight = 0;

    /**
     * True between enable and disable; onTouch, onUpdate, onPause and onResume do nothing while it
     * is false.
     */
    private boolean enabledState = false;

    /**
     * Keeps the overlay layers in step with paging: all three are cleared when a turn starts and
     * updated for the new page afterwards.
     */
    private PagingHandler.OnPageEventListener pageEventListener = new PagingHandler.OnPageEventListener() {
        @Override
        public void onStartPaging() {
            linkLayer.clearLayer();
            quizLayer.clearLayer();
            noteLayer.clearLayer();
        }

        @Override
        public void onUpdatePageInfo(int currentPage) {
        }

        @Override
        public void onUpdatePageLayers(int currentPage) {
            // Link and quiz layers receive the page number plus one, while the note layer receives
            // it unchanged; for page 4 they get 5, 5 and 4.
            linkLayer.updateLayer(currentPage + 1);
            quizLayer.updateLayer(currentPage + 1);
            noteLayer.updateLayer(currentPage);
        }
    };

    public CurlController(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;

        this.pageState = PageManager.getInstance(context);
        this.pageEvents = PagingHandler.getInstance(context);
    }

    @Override
    public void disable() {
        // The guard means a second disable, or one before enable, does not touch views that are
        // still null.
        if(enabledState) {
            pageEvents.removeOnPageEventListener(pageEventListener);

            pageProvider = null;

            curlView.setEnabled(false);
            curlView.setOnTouchListener(null);
            curlView.setPageProvider(null);
            curlView = null;

            // Removes the inflated layout, so the next enable inflates a fresh copy.
            parent.removeAllViews();

            EventBus.unregister(this);
        }

        enabledState = false;
    }

    @Override
    public void enable() {
        final int LEFT = PageLayout.MARGIN_LEFT;
        final int TOP = PageLayout.MARGIN_TOP;
        // With a non-null root, inflate attaches the layout to parent and returns parent, so the
        // lookups below search the whole parent.
        View item = LayoutInflater.from(context).inflate(R.layout.viewer_infl_curl_wapper, parent);

        defaultHeight = SupplementView.getDefaultHeight(context);

        pageEvents.addOnPageEventListener(pageEventListener);

        scrollWrapper = item.findViewById(R.id.curl_wrapper);

        linkLayer = item.findViewById(R.id.link_layer);
        // Link, quiz, pinch-drawing and drawing layers get the page margins as padding; the note
        // layer is left unpadded.
        linkLayer.setPadding(LEFT, TOP, LEFT, TOP);
        quizLayer = item.findViewById(R.id.quiz_layer);
        quizLayer.setPadding(LEFT, TOP, LEFT, TOP);
        noteLayer = item.findViewById(R.id.note_layer);

        pinchLayer = item.findViewById(R.id.pinch_layer);
        pinchLayer.setOnZoomListener(this);
        pinchWrapper = item.findViewById(R.id.pinch_wrapper);
        pinchImage = item.findViewById(R.id.pinch_image);
        pinchDrawing = item.findViewById(R.id.pinch_drawing);
        pinchDrawing.setPadding(LEFT, TOP, LEFT, TOP);

        drawingCanvas = item.findViewById(R.id.drawing_canvas);
        drawingCanvas.setPadding(LEFT, TOP, LEFT, TOP);

        pageProvider = new CurlPageProvider(context);

        curlView = item.findViewById(R.id.curl);
        curlView.setEnabled(true);
        curlView.setOnTouchListener(this);
        curlView.setPageProvider(pageProvider);
        // Opens on the page that the page manager holds as current.
        curlView.setCurrentIndex(pageState.getPageNumber());
        // Deferred with post, so setLayout runs on a later pass of the UI queue, after the
        // inflated views are in the hierarchy.
        curlView.post(this::setLayout);

        enabledState = true;

        EventBus.register(this);
    }

    @Override
    public void onDoubleTab(float x, float y) {

    }

    @Override
    public void onStartZoom() {
        // Loads the current page image and its drawing into the pinch overlay, then shows it and
        // lets the pinch layer handle touches itself until onStopZoom.
        int current = pageState.getPageNumber();

        pageState.setCurrent(pinchImage, current);
        PagePreview.setDrawing(context, pinchDrawing, current);

        pinchWrapper.setVisibility(View.VISIBLE);
        pinchLayer.handleTouchEventSelf(true);
    }

    @Override
    public void onStopZoom() {
        // In landscape the wrapper always scrolls. In portrait it scrolls only when sunk or raised.
        if (pageState.getOrientaion() == Configuration.ORIENTATION_LANDSCAPE) {
            scrollWrapper.setScrollEnabled(true);
        } else {
            scrollWrapper.setScrollEnabled(isSinked() || isRised());
        }
        
        // Hands touches back and hides the overlay that onStartZoom showed.
        pinchLayer.handleTouchEventSelf(false);
        pinchWrapper.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes the event, so while disabled or drawing nothing reaches the curl
        // view.
        if(!enabledState) return true;
        if(drawingInProgress) return true;

        // Routes by finger count, not by action type: one pointer goes to the curl view and the
        // pinch layer but only at minimum scale, two pointers go to the pinch layer only, and
        // three or more are dropped.
        int action = event.getPointerCount();

        switch (action) {
            case 1:
                if (pinchLayer.getCurrentScale() == ZoomFrameLayout.ZOOM_SCALE_MIN) {
                    curlView.onSingleTouchEvent(event);
                    pinchLayer.onTouch(view, event);
                }
                break;
            case 2:
                pinchLayer.onTouch(view, event);
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public ArrayList<ExerciseItem> getExerciseSubmitsFromPages(String hash){
        // Returns a new empty list for any hash.
        ArrayList<ExerciseItem> result = new ArrayList<>();

        return result;
    }

    @Override
    public void onUpdate(int currentPage, Bitmap bitmap) {
        if(!enabledState) return;

        // Bitmaps for pages other than the current one are ignored, so a late render of a page the
        // user has left does not replace the one shown.
        if(pageState.getPageNumber() == currentPage) {
            curlView.update(bitmap);
        }
    }

    @Override
    public void scrollTo(int yOffset) {
        if(scrollWrapper == null) return;

        // Only a positive distance scrolls; see computeScrollOffset for how it is derived.
        int padding = computeScrollOffset(scrollWrapper.getScrollY(), yOffset);
        if(padding > 0) scrollWrapper.post(() -> scrollWrapper.smoothScrollBy(0, padding));
    }

    @Override
    public void setLayout() {
        if(curlView == null) return;

        // One LayoutParams instance is resized to the page and shared by all five views, so they
        // all end up with the page's width and height.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)curlView.getLayoutParams();

        lp.width = pageState.getPageWidth();
        lp.height = pageState.getPageHeight();

        pinchLayer.setLayoutParams(lp);
        linkLayer.setLayoutParams(lp);
        quizLayer.setLayoutParams(lp);
        noteLayer.setLayoutParams(lp);
        curlView.setLayoutParams(lp);

        // In portrait the scroll permission is left to setRised, setSinked and onStopZoom.
        if (pageState.getOrientaion() == Configuration.ORIENTATION_LANDSCAPE) {
            scrollWrapper.setScrollEnabled(true);
        }
    }

    @Override
    public void setRised(boolean rised) {
        super.setRised(rised);

        if (pageState.getOrientaion() == Configuration.ORIENTATION_LANDSCAPE) {
            scrollWrapper.setScrollEnabled(true);

        } else {
            // In portrait the wrapper is resized to the new visible height and may scroll while it
            // is sunk or raised.
            ViewGroup.LayoutParams lp = scrollWrapper.getLayoutParams();

            lp.height = calculateHeight();
            scrollWrapper.setLayoutParams(lp);

            scrollWrapper.setScrollEnabled(isSinked() || rised);
        }
    }

    @Override
    public void setSinked(boolean sinked) {
        super.setSinked(sinked);

        if (pageState.getOrientaion() == Configuration.ORIENTATION_LANDSCAPE) {
            scrollWrapper.setScrollEnabled(true);

        } else {
            // Above minimum zoom the scroll permission is left as it is.
            if (pinchLayer.getCurrentScale() == ZoomFrameLayout.ZOOM_SCALE_MIN)
                scrollWrapper.setScrollEnabled(isRised() || sinked);

            // When sinking, the resize waits 320 ms; when coming back up it is applied at once.
            long delay = sinked ? 320 : 0;

            scrollWrapper.postDelayed(() -> {
                ViewGroup.LayoutParams lp = scrollWrapper.getLayoutParams();

                lp.height = calculateHeight();
                scrollWrapper.setLayoutParams(lp);
            }, delay);
        }
    }

    // Visible height of the scroll wrapper, reduced by the supplement panel when sunk
    // and by the keyboard when raised.
    private int calculateHeight() {
        final int h = PageLayout.WINDOW_HEIGHT;
        final int v = PageLayout.MARGIN_TOP;
        final int margin = 60;

        int height = h;

        if (isSinked()) {
            // Example: window 2000, supplement 600, top margin 40 gives a sunk height of 2000 -
            // 600 + 40 + 60 = 1500.
            height = h - defaultHeight + v + margin;
        }

        if (isRised()) {
            // Applied after the sunk step, so a 500 keyboard turns the 1500 above into 1500 - 500
            // + 40 = 1040; with neither flag set the full window height is returned.
            height = height - getKeyboardHeight() + v;
        }

        return height;
    }

    /**
     * Example: a target of 1800, a visible height of 1500, scrollY 100 and a margin of 40 give
     * 1800 - 1500 - 100 + 40 = 240; a result of zero or below means scrollTo does not scroll.
     */
    private int computeScrollOffset(int scrollY, int yOffset) {
        return yOffset - calculateHeight() - scrollY + PageLayout.MARGIN_TOP;
    }

    @Override
    @com.squareup.otto.Subscribe
    public void onPageJump(States.PageJump pageRange) {
        PinchZoomLayout pinchZoomLayout = this.pinchLayer;
        
        // A jump while zoomed first calls disable on the pinch layer.
        if (enabledState && pinchZoomLayout != null) {
            if (pinchZoomLayout.getCurrentScale() != ZoomFrameLayout.ZOOM_SCALE_MIN) {
                pinchZoomLayout.disable();
            }
        }
        
        if(curlView != null) {
            curlView.setCurrentIndex(pageRange.pageNumber);
        }

        // Two paging events, codes 2000 and 2001, are sent with the new page number.
        pageEvents.send(2000, pageRange.pageNumber);
        pageEvents.send(2001, pageRange.pageNumber);
    }

    @Override
    @com.squareup.otto.Subscribe
    public void onDrawingCompleted(ViewEvents.DrawingEndEvent event) {
        // Scrolling is unlocked only at minimum zoom; a zoomed page keeps the wrapper locked.
        if (scrollWrapper != null && pinchLayer.getCurrentScale() == ZoomFrameLayout.ZOOM_SCALE_MIN) {
            scrollWrapper.setScrollEnabled(true);
        }

        if(curlView != null) {
            // Refreshes the curl view with the reloaded current page.
            curlView.update(pageState.loadCurrentPage());
        }

        if(drawingCanvas != null && penCanvas != null) {
            drawingCanvas.removeView(penCanvas);
        }

        // Only a DrawingOverlay sender gets its canvas detached and the pinch drawing refreshed
        // and shown again; any other sender still clears drawingInProgress.
        if(event != null && event.drawingView != null && event.drawingView instanceof DrawingOverlay) {
            DrawingOverlay overlay = (DrawingOverlay)event.drawingView;
            overlay.detachCanvas();

            PagePreview.setDrawing(context, pinchDrawing, pageState.getPageNumber());
            pinchDrawing.setVisibility(View.VISIBLE);
        }

        drawingInProgress = false;
    }

    @Override
    @com.squareup.otto.Subscribe
    public void onDrawingStart(ViewEvents.DrawingStartEvent event) {
        if (scrollWrapper != null) {
            // Stays locked until onDrawingCompleted, which unlocks it only at minimum zoom.
            scrollWrapper.setScrollEnabled(false);
        }

        if(event != null && event.drawingView != null && event.drawingView instanceof  DrawingOverlay) {
            DrawingOverlay overlay = (DrawingOverlay)event.drawingView;
            // A new FingerPaintTool is added for each drawing and removed in onDrawingCompleted,
            // and the pinch drawing image stays hidden while the live canvas is up.
            penCanvas = new FingerPaintTool(context);

            drawingCanvas.addView(penCanvas);
            pinchDrawing.setVisibility(View.GONE);
            overlay.attachCanvas(drawingCanvas);
        }

        drawingInProgress = true;
    }

    @Override
    @com.squareup.otto.Subscribe
    public void onDrawingLoad(ViewEvents.DrawingLoadEvent event) {
        if(curlView != null) {
            // The curl view shows the page image without its drawing.
            curlView.update(pageState.getPageWithoutDrawing());
        }
    }

    @com.squareup.otto.Subscribe
    public void onNoteDragStart(NoteEvents.NoteDragStart event) {
        // Note drags lock scrolling, and onNoteDragStop unlocks it regardless of orientation or
        // zoom.
        scrollWrapper.setScrollEnabled(false);
    }

    @com.squareup.otto.Subscribe
    public void onNoteDragStop(NoteEvents.NoteDragEnd event) {
        scrollWrapper.setScrollEnabled(true);
    }

    @Override
    public void onPause() {
        // Only while enabled does this pause the curl view and disable the pinch layer; onResume
        // resumes only the curl view.
        if(enabledState) {
            curlView.onPause();
            pinchLayer.disable();
        }
    }

    @Override
    public void onResume() {
        if(enabledState) curlView.onResume();
    }
}
