/*
 * A slide-in drawing toolbar over a page, with buttons for pen colour, thickness, eraser and
 * clearing. Button clicks go through setPen and setThickness, which also move the selected state
 * to the matching button. attachCanvas prepares the overlay canvas and then restores the last pen
 * and thickness. show and hide slide the tool strip in and out; the open mode chosen in show fixes
 * the close animation that hide uses later. The view listens on the event bus only while attached
 * to a window.
 */
package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.taldaro.event.EventBus;
import com.taldaro.event.ViewEvents;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.pen.DrawingTool;
import com.taldaro.viewer.pen.FingerPaintTool;

import com.squareup.otto.Subscribe;

public class DrawingView extends DrawingOverlay implements View.OnClickListener {
    private Button blueButton, redButton, thinButton, mediumButton,
            thickButton, yellowButton, pinkButton, eraserButton, trashButton,
            selectedPenButton, selectedThicknessButton;
    /**
     * Replaced on each show and read by hide, so a close always mirrors the preceding open.
     */
    private int openAnim = R.anim.open_slide_down;
    private int closeAnim = R.anim.close_slide_up;
    private View ownerView;
    private ViewGroup toolsContainer;
    private FrameLayout toolContainer;
    private View pageView;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Restores the saved thickness and pen, with blue as the default pen, so the toolbar
     * highlights the buttons that match.
     */
    private void showDeleteDialog() {
        float thickness = getLastThickness();
        int colorType = getSavedPen(FingerPaintTool.COLOR_BLUE);

        setThickness(thickness);
        setPen(colorType);
    }

    @Override
    public void attachCanvas(ViewGroup viewer) {
        // Colours and saved settings are applied only when the base attach reports success.
        if (attachCanvas(viewer, toolContainer)) {
            changePenColor();
            showDeleteDialog();
        }
    }

    /**
     * Colours are ARGB; the two highlighter colours use a low alpha of 0x50 so strokes stay
     * see-through, while red and blue are opaque.
     */
    public void changePenColor() {
        applyPenColor(DrawingTool.PenColor.RED, 0xFFFF1313);
        applyPenColor(DrawingTool.PenColor.BLUE, 0xFF0692FF);
        applyPenColor(DrawingTool.PenColor.GREEN_HLT, 0x50A0FF44);
        applyPenColor(DrawingTool.PenColor.YELLOW_HLT, 0x50FFF203);
    }

    @Override
    public void hide(boolean animate) {
        // Only starts the save task; this overload runs no animation and ignores animate.
        new SaveDrawingTask().execute();
    }

    /**
     * Must run before show, hide or any click, because those use the buttons and containers looked
     * up here; toolContainer is what attachCanvas hands to the base.
     */
    @Override
    public void init(View pageView, int child) {
        ownerView = this;
        toolsContainer = (ViewGroup) findViewById(R.id.drawing_tools);
        this.pageView = pageView;
        thinButton = (Button) findViewById(R.id.pen_thickness_thin);
        mediumButton = (Button) findViewById(R.id.pen_thickness_medium);
        thickButton = (Button) findViewById(R.id.pen_thickness_thick);
        trashButton = (Button) findViewById(R.id.pen_trash);
        eraserButton = (Button) findViewById(R.id.pen_eraser);
        blueButton = (Button) findViewById(R.id.pen_color_blue);
        redButton = (Button) findViewById(R.id.pen_color_red);
        yellowButton = (Button) findViewById(R.id.pen_marker_yellow);
        pinkButton = (Button) findViewById(R.id.pen_marker_pink);

        trashButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        blueButton.setOnClickListener(this);
        redButton.setOnClickListener(this);
        yellowButton.setOnClickListener(this);
        pinkButton.setOnClickListener(this);
        thinButton.setOnClickListener(this);
        mediumButton.setOnClickListener(this);
        thickButton.setOnClickListener(this);
        toolContainer = (FrameLayout) findViewById(R.id.tool_container);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.register(this);
    }

    /**
     * Uses -1 as "no change" for both thickness and pen, so one click sets at most one of them;
     * trash sets neither and only asks to clear.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        float thk = -1;
        int penType = -1;
        if (id == R.id.pen_thickness_thin) {
            thk = nextThickness(5);
        } else if (id == R.id.pen_thickness_medium) {
            thk = nextThickness(13);
        } else if (id == R.id.pen_thickness_thick) {
            thk = nextThickness(25);
        } else if (id == R.id.pen_color_red) {
            penType = FingerPaintTool.COLOR_RED;
        } else if (id == R.id.pen_color_blue) {
            penType = FingerPaintTool.COLOR_BLUE;
        } else if (id == R.id.pen_marker_yellow) {
            penType = FingerPaintTool.COLOR_YELLOW_HIGHLIGHT;
        } else if (id == R.id.pen_marker_pink) {
            // The pink button selects the green highlight type, and setPen maps that type back to
            // pinkButton.
            penType = FingerPaintTool.COLOR_GREEN_HIGHLIGHT;
        } else if (id == R.id.pen_eraser) {
            // eraser pen type
            penType = 0xFFFFFF;
        } else if (id == R.id.pen_trash) {
            clearWithConfirm();
        }

        if (thk != -1) {
            setThickness(thk);
        }

        if (penType != -1) {
            setPen(penType);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }

    @Subscribe
    public void onPageJump(States.PageJump event) {
        if (pageView != null) {
            ViewParent parent = pageView.getParent();
            if (parent != null && parent instanceof RadioGroup) {
                ((RadioGroup) parent).clearCheck();
            }
        }
    }

    @Override
    public void onCleared() {
    }

    @Override
    public void onHistoryChanged(boolean hasUndo, boolean hasRedo) {
    }

    /**
     * Moves the selected state to the button for this type. An unknown type leaves
     * selectedPenButton unchanged, so the previous button is reselected.
     */
    @Override
    protected void setPen(int colorType) {
        super.setPen(colorType);
        if (selectedPenButton != null) {
            selectedPenButton.setSelected(false);
        }
        if (colorType == FingerPaintTool.COLOR_BLUE) {
            selectedPenButton = blueButton;
        } else if (colorType == FingerPaintTool.COLOR_RED) {
            selectedPenButton = redButton;
        } else if (colorType == FingerPaintTool.COLOR_YELLOW_HIGHLIGHT) {
            selectedPenButton = yellowButton;
        } else if (colorType == FingerPaintTool.COLOR_GREEN_HIGHLIGHT) {
            selectedPenButton = pinkButton;
        } else if (colorType == 0xFFFFFF) {
            selectedPenButton = eraserButton;
        }
        if (selectedPenButton != null) {
            selectedPenButton.setSelected(true);
        }
    }

    /**
     * The float compares are exact, so only 5, 13 or 25 pick a button; any other value keeps the
     * previous button selected.
     */
    @Override
    protected void setThickness(float thickness) {
        super.setThickness(thickness);
        if (selectedThicknessButton != null) {
            selectedThicknessButton.setSelected(false);
        }
        if (thickness == 5) {
            selectedThicknessButton = thinButton;
        } else if (thickness == 13) {
            selectedThicknessButton = mediumButton;
        } else if (thickness == 25) {
            selectedThicknessButton = thickButton;
        }
        if (selectedThicknessButton != null) {
            selectedThicknessButton.setSelected(true);
        }
    }

    @Override
    public void show(final int mode) {
        super.show(mode);
        // The short delay defers the animation and the VISIBLE change to a later message on the UI
        // thread.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mode == 1) {
                    openAnim = R.anim.open_slide_down;
                    closeAnim = R.anim.close_slide_up;
                } else {
                    openAnim = R.anim.open_slide_right;
                    closeAnim = R.anim.close_slide_left;
                }

                Animation anim = AnimationUtils.loadAnimation(getContext(),
                        openAnim);
                // Forced to 320 ms, whatever duration the animation resource sets.
                anim.setDuration(320);
                toolsContainer.startAnimation(anim);
                setVisibility(VISIBLE);
            }
        }, 2);
    }

    /**
     * Slides the tools out and tears down only at the end of the animation.
     */
    @Override
    public void hide() {
        super.hide();
        Animation anim = AnimationUtils
                .loadAnimation(getContext(), closeAnim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                // If show ran again during the close animation, the view is showing again and
                // stays attached and visible.
                if (!DrawingView.this.isShowing()) {
                    EventBus.post(new ViewEvents.DrawingEndEvent(ownerView));
                    setVisibility(GONE);
                    detachCanvas();
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });
        toolsContainer.startAnimation(anim);
    }

    @Override
    protected float nextThickness(float thickness) {
        if (thickness == 5) {
            return 5;
        } else if (thickness == 13) {
            return 13;
        } else {
            return 25;
        }
    }
}
