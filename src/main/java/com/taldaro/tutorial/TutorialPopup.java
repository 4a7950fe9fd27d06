/*
 * A tutorial bubble that shows a message with a close button and an arrow. It subscribes itself to
 * the event bus so it hides while a drawer is dragged, settling or open, and reappears when the
 * drawer closes. Each popup is keyed by a TutorialPrefs entry; tapping close sets that entry to
 * false, after which the drawer events no longer show or hide it. showAsDropDown and
 * showAtLocation record how it was last placed so it can be shown again the same way, and release
 * dismisses it and unregisters it from the bus.
 */
package com.taldaro.tutorial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldaro.m.model.StateHolders;
import com.taldaro.event.EventBus;
import com.taldaro.travalloon.R;

import com.squareup.otto.Subscribe;

public class TutorialPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private ImageView arrowView;
    private LinearLayout rootLayout;
    private String popupKey;
    private View anchorView;
    // NO_GRAVITY means the popup was last shown as a drop-down
    private int gravity = Gravity.NO_GRAVITY, xOffset, yOffset = -1;

    /**
     * Places the arrow at the right edge with a fixed margin.
     */
    public TutorialPopup(Context context, String key, int messageResId) {
        initView(context, key, messageResId);
        alignArrowRight();
    }

    /**
     * Centers the arrow horizontally across tutorialWidth.
     */
    public TutorialPopup(Context context, String key, int messageResId, int tutorialWidth) {
        initView(context, key, messageResId);
        centerArrow(tutorialWidth);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context, String key, int messageResId) {
        this.context = context;
        this.popupKey = key;
        View view = LayoutInflater.from(context).inflate(R.layout.tutorial_popup, null, false);
        rootLayout = view.findViewById(R.id.tutorial_root);
        ((TextView) view.findViewById(R.id.tv_tutorial_message)).setText(messageResId);
        view.findViewById(R.id.iv_tutorial_close).setOnClickListener(this);
        arrowView = view.findViewById(R.id.iv_tutorial_arrow);
        setWidth((int) context.getResources().getDimension(R.dimen.tutorial_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view);
        // Registering here keeps every constructed popup subscribed until release is called.
        EventBus.register(this);
    }

    private void alignArrowRight() {
        final float RIGHT_MARGIN = context.getResources().getDimension(R.dimen.tutorial_arrow_right_margin);
        LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
        arrowParams.gravity = Gravity.RIGHT;
        arrowParams.rightMargin = (int) RIGHT_MARGIN;
        arrowView.setLayoutParams(arrowParams);
    }

    /**
     * The left margin puts the arrow's midpoint at the middle of the width; for example, a width
     * of 300 with a 20-pixel arrow gives 150 - 10 = 140.
     */
    private void centerArrow(int tutorialWidth) {
        BitmapDrawable tutorialArrow = (BitmapDrawable) context.getResources().getDrawable(R.drawable.tutorial_arrow);
        if (tutorialArrow != null) {
            Bitmap arrowBitmap = tutorialArrow.getBitmap();
            LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
            arrowParams.gravity = Gravity.LEFT;
            arrowParams.leftMargin = tutorialWidth / 2 - arrowBitmap.getWidth() / 2;
            arrowView.setLayoutParams(arrowParams);
        }
    }

    @Override
    public void onClick(View v) {
        // Storing false retires this tutorial key, and the drawer handlers check the key before
        // showing or hiding the popup.
        TutorialPrefs.set(context, popupKey, false);
        dismiss();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        // The anchor is recorded and gravity is reset to NO_GRAVITY, which makes onDrawerClosed
        // show the popup again as a drop-down.
        anchorView = anchor;
        gravity = Gravity.NO_GRAVITY;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        anchorView = parent;
        // Records the parent, gravity and offsets so onDrawerClosed can replay this exact
        // placement.
        this.gravity = gravity;
        xOffset = x;
        yOffset = y;
    }

    /**
     * With dumpOut true, the tutorial is also marked as seen before it is released.
     */
    public void release(boolean dumpOut) {
        if (dumpOut) {
            TutorialPrefs.set(context, popupKey, false);
        }
        release();
    }

    public void release() {
        if (isShowing()) {
            dismiss();
        }

        EventBus.unregister(this);
    }

    /**
     * Changes only the inner root layout's width, not the popup window width set in initView.
     */
    public void setTutorialWidth(int tutorialWidth) {
        ViewGroup.LayoutParams popupParams = rootLayout.getLayoutParams();
        popupParams.width = tutorialWidth;
        rootLayout.setLayoutParams(popupParams);
    }

    @Subscribe
    public void onDrawerStateChanged(StateHolders.StateHolder stateHolder) {
        // Any state value other than 1 or 2 leaves the popup as it is.
        if (TutorialPrefs.get(context, popupKey)) {
            switch (stateHolder.state) {
                case 1: // dragging
                    if (isShowing()) {
                        dismiss();
                    }
                    break;
                case 2: // settling
                    if (isShowing()) {
                        dismiss();
                    }
                    break;
            }
        }
    }

    @Subscribe
    public void onDrawerClosed(StateHolders.DrawerClosedMarker marker) {
        // Re-shows only a tutorial that has not been closed and is not already visible; NO_GRAVITY
        // selects the drop-down path.
        if (TutorialPrefs.get(context, popupKey) && !isShowing()) {
            if (gravity == Gravity.NO_GRAVITY) {
                showAsDropDown(anchorView);
            } else {
                showAtLocation(anchorView, gravity, xOffset, yOffset);
            }
        }
    }

    @Subscribe
    public void onDrawerOpened(StateHolders.DrawerOpenedMarker marker) {
        if (TutorialPrefs.get(context, popupKey) && isShowing()) {
            dismiss();
        }
    }
}
