/*
 * A sticky note on a page that keeps a color and shows it in both its collapsed and its opened
 * form. Opening inflates the note layout and reapplies the stored color; onOpenedView then wires
 * the three color buttons, whose clicks call setColor. Closing animates the view back to the
 * note's stored position, and a page change event closes an opened note. Static helpers convert
 * color codes to and from the names green, pink and yellow.
 */
package com.taldaro.viewer.note;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.taldaro.ui.ViewAnimations;
import com.taldaro.viewer.events.Locks;

import com.squareup.otto.Subscribe;

public class StickyNoteView extends StickyNote implements View.OnClickListener {

    /**
     * Type code passed to the StickyNote constructor for this kind of note.
     */
    public static final int NOTE_TYPE = 1;

    public static final int COLOR_YELLOW = 1000;
    public static final int COLOR_PINK = 1001;
    public static final int COLOR_GREEN = 1002;
    public static final int COLOR_DEFAULT = COLOR_YELLOW;

    /**
     * One of the color codes, or any other value given to setColor; the stored value is kept even
     * when it matches none of them.
     */
    private int color = COLOR_DEFAULT;

    public StickyNoteView(Context context, long noteId, int page, int x, int y, int color) {
        super(context, NOTE_TYPE, noteId, page, x, y);

        setColor(color);
    }

    @Override
    public int getAnswerId() {
        return 0;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void onClick(View v) {
        if (R.id.sticky_color_green == v.getId()) {
            setColor(COLOR_GREEN);
        } else if (R.id.sticky_color_pink == v.getId()) {
            setColor(COLOR_PINK);
        } else if (R.id.sticky_color_yellow == v.getId()) {
            setColor(COLOR_YELLOW);
        } else {
            // Any other view id is left to the StickyNote handling.
            super.onClick(v);
        }
    }

    @Override
    public void onClosedView() {
        super.onClosedView();

        // Moves x and y from the current place back to the note's stored coordinates, with the
        // value 120 passed to each animation.
        ViewAnimations.move(this, "x", 120, getX(), getNoteX());
        ViewAnimations.move(this, "y", 120, getY(), getNoteY());
    }

    @Override
    public void onOpenedView() {
        super.onOpenedView();
        final View context = findViewById(R.id.sticky_wrapper);
        // The buttons exist only after onStartOpen has inflated the layout; without the wrapper
        // nothing is wired.
        if (context != null) {
            context.findViewById(R.id.sticky_color_green).setOnClickListener(this);
            context.findViewById(R.id.sticky_color_pink).setOnClickListener(this);
            context.findViewById(R.id.sticky_color_yellow).setOnClickListener(this);
            enableLinkify();
        }
    }

    @Override
    @Subscribe
    public void onPageChanged(Locks.PagePpv event) {
        // A page change closes an opened note; closed notes ignore it.
        if (isOpened()) {
            close();
        }
    }

    @Override
    public void onStartClose() {
    }

    @Override
    public void onStartOpen() {
        // The layout is rebuilt on each open, and setColor runs after it because the fresh layout
        // starts with no button selected and no colored background.
        removeAllViews();
        addView(LayoutInflater.from(getContext()).inflate(R.layout.viewer_note_sticky, null));
        setColor(color);
    }

    public void setColor(int color) {
        // The first child is the inflated layout when one is present; before the first open it is
        // null, and only the view's own background changes.
        View context = (getChildCount() > 0) ? getChildAt(0) : null;
        View yellowButton = findViewById(R.id.sticky_color_yellow);
        View greenButton = findViewById(R.id.sticky_color_green);
        View pinkButton = findViewById(R.id.sticky_color_pink);

        // All three buttons are cleared first, so only the chosen one ends up selected.
        if (yellowButton != null) {
            yellowButton.setSelected(false);
        }
        if (greenButton != null) {
            greenButton.setSelected(false);
        }
        if (pinkButton != null) {
            pinkButton.setSelected(false);
        }

        switch (color) {
            case COLOR_PINK:
                if (context != null) {
                    context.setBackgroundResource(R.drawable.sticky_pink_bg);
                }
                if (pinkButton != null) {
                    pinkButton.setSelected(true);
                }
                setBackgroundResource(R.drawable.memo_sticky_pink);
                break;
            case COLOR_GREEN:
                if (context != null) {
                    context.setBackgroundResource(R.drawable.sticky_green_bg);
                }
                if (greenButton != null) {
                    greenButton.setSelected(true);
                }
                setBackgroundResource(R.drawable.memo_sticky_green);
                break;
            // Codes other than pink and green get the yellow look, but the given code is still
            // stored below. Example: setColor(5) shows yellow and getColor() returns 5.
            default:
            case COLOR_YELLOW:
                if (context != null) {
                    context.setBackgroundResource(R.drawable.sticky_yellow_bg);
                }
                if (yellowButton != null) {
                    yellowButton.setSelected(true);
                }
                setBackgroundResource(R.drawable.memo_sticky_yellow);
                break;
        }
        this.color = color;
    }

    public static int getColor(String color) {
        // Matching ignores case; null or any other name gives the default yellow code.
        if ("green".equalsIgnoreCase(color)) {
            return COLOR_GREEN;
        } else if ("pink".equalsIgnoreCase(color)) {
            return COLOR_PINK;
        } else {
            return COLOR_DEFAULT;
        }
    }

    public static String getColor(int color) {
        // Unknown codes map to yellow, the same look setColor gives them.
        switch (color) {
            case COLOR_GREEN:
                return "green";
            case COLOR_PINK:
                return "pink";
            case COLOR_YELLOW:
            default:
                return "yellow";
        }
    }

}
