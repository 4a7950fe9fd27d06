/*
 * Slides a top and a bottom menu bar in and out together with property animations, along y in
 * portrait and along x in landscape. Screen size and orientation are captured once in the
 * constructor, and every offset is derived from them and the two bar dimensions. open and close
 * each build a fresh set and cancel any set still running. The inner top_menu and bottom_menu
 * views are made visible at the start of an open and invisible at the end of a close.
 */
package com.taldaro.viewer.view.menu;


import com.taldaro.travalloon.R;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.taldaro.device.ScreenUtils;

public class MenuBarAnimator {
    private final float menuBarThickness;
    private final float menuHandleThickness;

    private final int CLOSE_DURATION = 400;
    private final int OPEN_DURATION = 240;

    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private View topMenu;
    private View bottomMenu;
    private AnimatorSet runningAnimSet;
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Screen size comes from the default display. When immersive mode is enabled on KitKat or
     * later, the navigation bar height is added to the height if soft keys sit at the bottom,
     * otherwise to the width. Orientation is then fixed from the adjusted size (e.g. 1920 wide by
     * 1080 high gives landscape) and is not updated afterwards.
     */
    public MenuBarAnimator(Context context, View topMenu, View bottomMenu) {
        final Display display = ((WindowManager) context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay();
        menuBarThickness = context.getResources().getDimension(R.dimen.viewer_menu_bar_thickness);
        menuHandleThickness = context.getResources().getDimension(R.dimen.menu_handle_thickness);

        this.topMenu = topMenu;
        this.bottomMenu = bottomMenu;

        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && context.getResources().getBoolean(R.bool.immersive_used)) {
            if (ScreenUtils.isSoftKeyBottom(context)) {
                screenHeight = screenHeight + ScreenUtils.getNavigationBarHeight(context);
            } else {
                screenWidth = screenWidth + ScreenUtils.getNavigationBarHeight(context);
            }
        }

        orientation = screenHeight < screenWidth ?
                Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }


    /**
     * Bottom bar position with the whole bar raised: the handle position minus the bar thickness,
     * e.g. 1880 - 120 = 1760. Both orientations use the same formula.
     */
    private float getBottomMenuHiddenOffset() {
        return isPortrait() ? getBottomMenuShownOffset() - menuBarThickness : getBottomMenuShownOffset() - menuBarThickness;
    }
    /**
     * Bottom bar position leaving only the handle on screen: the screen edge minus the handle
     * thickness, e.g. 1920 - 40 = 1880 in portrait.
     */
    private float getBottomMenuShownOffset() {
        return isPortrait() ? screenHeight - menuHandleThickness : screenWidth - menuHandleThickness;
    }
    private float getTopMenuHiddenOffset() {
        return -menuBarThickness;
    }
    private float getTopMenuShownOffset() {
        return 0;
    }
    /**
     * In portrait the closing top bar overshoots to twice the bar thickness above the screen
     * before settling one thickness above, e.g. 0, -240, -120 for a 120 px bar.
     */
    private float getTopMenuHiddenOffsetPortrait() {
        return isPortrait() ? getTopMenuHiddenOffset() * 2 : getTopMenuHiddenOffset();
    }

    private float getScreenEdge() {
        return isPortrait() ? screenHeight : screenWidth;
    }

    /**
     * Hides both bars over CLOSE_DURATION ms. The inner menu views turn invisible only when the
     * set ends, so they stay drawn while sliding.
     */
    public void close() {
        final String property = isPortrait() ? "y" : "x";
        ObjectAnimator upperHide = ObjectAnimator.ofFloat(topMenu, property, getTopMenuShownOffset(), getTopMenuHiddenOffsetPortrait(), getTopMenuHiddenOffset());
        // The bottom bar goes from its raised position past the screen edge and back to the handle
        // position, e.g. 1760, 1920, 1880.
        ObjectAnimator lowerHide = ObjectAnimator.ofFloat(bottomMenu, property, getBottomMenuHiddenOffset(), getScreenEdge(), getBottomMenuShownOffset());

        AnimatorSet animSetHide = new AnimatorSet();
        animSetHide.playTogether(upperHide, lowerHide);
        animSetHide.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (topMenu != null && topMenu.findViewById(R.id.top_menu) != null) {
                    topMenu.findViewById(R.id.top_menu).setVisibility(View.INVISIBLE);
                }

                if (bottomMenu != null && bottomMenu.findViewById(R.id.bottom_menu) != null) {
                    bottomMenu.findViewById(R.id.bottom_menu).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // Any set still running is cancelled so that only one set drives the bars' position at a
        // time.
        if (runningAnimSet != null) {
            runningAnimSet.cancel();
        }
        runningAnimSet = animSetHide;
        animSetHide.setDuration(CLOSE_DURATION).start();
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public boolean isPortrait() {
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Moves the top bar from one thickness above the screen down to 0, and raises the bottom bar
     * from the handle position by one bar thickness, over OPEN_DURATION ms.
     */
    public void open() {
        final String property = isPortrait() ? "y" : "x";
        ObjectAnimator upperShow = ObjectAnimator.ofFloat(topMenu, property, getTopMenuHiddenOffset(), getTopMenuShownOffset());
        ObjectAnimator lowerShow = ObjectAnimator.ofFloat(bottomMenu, property, getBottomMenuShownOffset(), getBottomMenuHiddenOffset());

        AnimatorSet animSetShow = new AnimatorSet();
        animSetShow.playTogether(upperShow, lowerShow);
        animSetShow.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                if (topMenu != null && topMenu.findViewById(R.id.top_menu) != null) {
                    topMenu.findViewById(R.id.top_menu).setVisibility(View.VISIBLE);
                }

                if (bottomMenu != null && bottomMenu.findViewById(R.id.bottom_menu) != null) {
                    bottomMenu.findViewById(R.id.bottom_menu).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // Cancelling before starting matters here. A cancelled Android animator still calls
        // onAnimationEnd, so an interrupted close hides the inner menus first, and this set's
        // start callback then shows them again.
        if (runningAnimSet != null) {
            runningAnimSet.cancel();
        }
        runningAnimSet = animSetShow;
        animSetShow.setDuration(OPEN_DURATION).start();
    }
}
