/*
 * A GridView that slides vertically below a header text box and rests in one of three states:
 * collapsed at targetY, expanded at translation 0, or hidden off screen. onTouchEvent records the
 * start at ACTION_DOWN, moves the view's translation during ACTION_MOVE, and at ACTION_UP picks
 * the resting state by comparing the drag distance with getBoundary. setContentsBox must be called
 * before show or any touch release, since those paths animate the box, and the state listener must
 * be set before a downward drag can hide the grid.
 */
package com.taldaro.mingle.register.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.taldaro.travalloon.R;
import com.taldaro.device.ScreenUtils;

public class StickyGridView extends GridView {
    /**
     * Fraction of the view height used as the drag threshold when no contents box is set.
     */
    private static final float BOUNDARY_RATIO = 0.1f;

    private Context context;
    private TextView contentsBox;
    private StickyStateListener stateListener;
    private int touchSlop;
    private int animDuration;

    private float touchStartY;
    /**
     * sticky means the grid rests expanded at translation 0; pinned means moves scroll the grid's
     * content instead of dragging the view; wasSticky keeps sticky as it was at ACTION_DOWN.
     */
    private boolean pinned = false;
    private boolean dragging = false;
    private boolean sticky = false;
    private boolean wasSticky = false;

    /**
     * targetY is the translation the drag starts from, topOffset the collapsed offset it comes
     * from, viewHeight the height captured at ACTION_DOWN.
     */
    private int targetY;
    private int topOffset;
    private int viewHeight;

    public interface StickyStateListener {
        void onStickyGridState(int visibility);
    }

    public StickyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        animDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.context = context;
        // Initial top sits below the contents container plus one spacing.
        setCurrentTop((int)(getResources().getDimension(R.dimen.ask_register_input_contents_container_height)) + (int)(getResources().getDimension(R.dimen.ask_register_activity_spacing)));
    }

    public StickyGridView(Context context) {
        super(context);
        this.context = context;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void show() {
        collapseHeader();
        setVisibility(VISIBLE);
    }

    public void hide() {
        // The slide-out starts, then GONE applies at once; scroll position and flags reset so the
        // next show starts collapsed and unpinned.
        animate().translationY(ScreenUtils.getHeight(context)).setDuration(animDuration);
        setVisibility(GONE);
        smoothScrollToPosition(0);
        pinned = false;
        sticky = false;
        wasSticky = false;
    }

    /**
     * Moves the box up by its own height and the grid to topOffset minus that height; e.g.
     * topOffset 300 and box 120 give targetY 180.
     */
    private void collapseHeader() {
        setContentsBoxTransition(-contentsBox.getHeight());
        targetY = topOffset - contentsBox.getHeight();
        animate().translationY(targetY).setDuration(animDuration);
    }

    private void expandHeader() {
        setContentsBoxTransition(0);
        targetY = 0;
        animate().translationY(targetY).setDuration(animDuration);
        pinned = true;
        sticky = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                wasSticky = sticky;
                touchStartY = event.getRawY();
                viewHeight = getHeight();
                return super.onTouchEvent(event);
            }
            case MotionEvent.ACTION_MOVE: {
                float offset = event.getRawY() - touchStartY;
                // While pinned, an upward drag scrolls the grid; a downward drag at the scroll top
                // of an expanded grid unpins it so later moves drag the view; otherwise the grid
                // scrolls.
                if (pinned) {
                    int scrollTopMost = computeVerticalScrollOffset();
                    if (offset < 0)
                        return super.onTouchEvent(event);

                    if (scrollTopMost == 0 && sticky) {
                        pinned = false;
                    } else if (scrollTopMost > 0) {
                        return super.onTouchEvent(event);
                    } else if (sticky) {
                        return super.onTouchEvent(event);
                    }
                } else {
                    // Translation follows the finger from targetY minus the slop, so it starts
                    // where the threshold was crossed, floored at 0; e.g. targetY 200, slop 16 and
                    // offset -100 give 116, while offset -250 gives 0, which makes the grid sticky
                    // and pinned.
                    if (Math.abs(offset) > touchSlop) {
                        dragging = true;
                        float touchSlopOffset = offset > 0 ? touchSlop : -touchSlop;
                        setTranslationY(Math.max(targetY + offset - touchSlopOffset, 0));
                    } else
                        dragging = false;

                    float translate = getTranslationY();
                    sticky = translate == 0.0f;
                    pinned = translate == 0.0f;
                }
                return false;
            }
            // Drags within the boundary snap back, to expanded if it began expanded, else to
            // collapsed. Longer drags from expanded collapse when downward; from collapsed they
            // hide the grid and report GONE when downward, or expand when upward.
            case MotionEvent.ACTION_UP: {
                float offset = event.getRawY() - touchStartY;
                if (wasSticky) {
                    if (!dragging || Math.abs(offset) <= getBoundary())
                        expandHeader();
                    else if (offset > 0)
                        collapseHeader();
                } else {
                    if (dragging && Math.abs(offset) > getBoundary()) {
                        if (offset > 0) {
                            hide();
                            stateListener.onStickyGridState(GONE);
                        } else
                            expandHeader();
                    } else
                        collapseHeader();
                }

                // Touches with no drag reach the grid so item clicks still work; drags are
                // consumed and dragging resets.
                if (!dragging)
                    return super.onTouchEvent(event);
                else
                    dragging = false;
                return false;
            }
        }

        // other actions are consumed without passing them to the grid
        return false;
    }

    private void setContentsBoxTransition(float value) {
        contentsBox.animate().translationY(value).setDuration(animDuration);
    }

    /**
     * Threshold is the box height when set, e.g. 120px; otherwise 10% of the height at
     * ACTION_DOWN, e.g. 1000 gives 100.
     */
    private float getBoundary() {
        return contentsBox != null ? contentsBox.getHeight() : (float) viewHeight * BOUNDARY_RATIO;
    }

    public void setContentsBox(TextView view) {
        this.contentsBox = view;
    }

    public void setOnStickyGridStateListener(StickyStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * targetY equals topOffset until the next collapse subtracts the box height.
     */
    public void setCurrentTop(int topOffset) {
        this.topOffset = topOffset;
        targetY = topOffset;
    }
}
