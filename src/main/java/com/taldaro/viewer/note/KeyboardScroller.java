/*
 * Moves an opened note up when the soft keyboard shrinks the window's visible area, and moves it
 * back when the area grows again. measure is meant to be called repeatedly with the note's resting
 * position. It reacts only when the bottom of the visible frame differs from the last value seen.
 * The scrolled flag, shared by all the helpers, records whether the note is currently moved up, so
 * that each direction happens once per keyboard show or hide.
 */
package com.taldaro.viewer.note;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.taldaro.ui.ViewAnimations;
import com.taldaro.viewer.PageLayout;
import com.taldaro.viewer.data.PageManager;

public class KeyboardScroller {
    private int offset;

    private View decorView;
    private Rect visibleFrame;
    private Rect previousFrame;
    private NoteView target;
    private Context context;
    private boolean scrolled = false;

    public KeyboardScroller(Context target, NoteView view, int offset) {
        visibleFrame = new Rect();
        previousFrame = new Rect();
        this.offset = offset;

        this.decorView = ((Activity) target).getWindow().getDecorView();
        this.target = view;
        this.context = target;
    }

    public void measure(final float noteX, final float noteY) {
        // The && binds first, so a closed note that is still moved up is still handled and can be
        // moved back.
        if (target == null || !target.isOpened() && !scrolled)
            return;

        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        if (visibleFrameChanged()) {
            // Only the bottom edge is tracked. previousFrame starts at zero, so the first call
            // always counts as a change.
            previousFrame.bottom = visibleFrame.bottom;
            if (needsScrollUp())
                scheduleScroll(noteX, noteY);

            if (needsReset())
                restoreScroll(noteX, noteY);
        }
    }

    private boolean visibleFrameChanged() {
        return this.visibleFrame.bottom != previousFrame.bottom;
    }

    private boolean needsScrollUp() {
        return !scrolled && visibleFrame.bottom < PageLayout.WINDOW_HEIGHT;
    }

    private boolean needsReset() {
        return scrolled && visibleFrame.bottom >= PageLayout.WINDOW_HEIGHT;
    }

    private void scheduleScroll(final float noteX, final float noteY) {
        // Runs 60 ms later and reads visibleFrame at that moment. For example, with noteY 900, no
        // scroll, offset 200 and bottom 1000, 1100 is more than 1000, so the note moves to 800;
        // with a scroll of 300 it moves to 400 instead.
        target.postDelayed(() -> {
            int parentScrollY = getParentScrollY();
            if (noteY - parentScrollY + offset > visibleFrame.bottom) {
                int y = parentScrollY == 0 ? (visibleFrame.bottom - offset) : (parentScrollY + 100);
                if (PageManager.getInstance(context).isSinked()) {
                    y = parentScrollY + PageLayout.MARGIN_TOP + 35;
                }

                ViewAnimations.move(target, "y", 320, noteX, y);

                scrolled = true;
            }
        }, 60);
    }

    private void restoreScroll(final float noteX, final float noteY) {
        // Moves back to the resting y passed to measure, not to the y before the scroll.
        ViewAnimations.move(target, "y", 320, noteX, noteY);
        scrolled = false;
    }

    /**
     * Uses the scroll of the nearest ScrollView ancestor, and 0 when there is none.
     */
    private int getParentScrollY() {
        if (target != null) {
            ViewParent parent = this.target.getParent();

            while (parent != null) {
                if (parent instanceof ScrollView) {
                    return ((ScrollView) parent).getScrollY();
                }

                parent = parent.getParent();
            }
        }

        return 0;
    }
}
