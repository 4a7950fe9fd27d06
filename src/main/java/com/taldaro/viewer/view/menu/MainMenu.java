/*
 * Hosts the viewer's menu bar, which is made of an inform menu, a function menu, a gallery menu
 * and an audio bar, each shown or hidden by touches on two handles. onFinishInflate binds the
 * child views and registers with EventBus. The animator and the popups are created only after a
 * Rating.LayoutInit event, which first reads the screen size and orientation; until then, toggling
 * flips the flags without animating. Page changes from PagingHandler flow through updatePageInfo
 * to the three sub-menus. The opened and audioOpened flags are shared by every path: in portrait
 * the audio bar replaces the bottom menu, and in landscape opening either one closes the other.
 */
package com.taldaro.viewer.view.menu;


import com.taldaro.travalloon.R;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.data.PagingHandler;
import com.taldaro.viewer.events.Rating;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.view.DrawingView;
import com.taldaro.viewer.view.audio.AudioView;

public class MainMenu extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * Reads the outer orientation, screen size and views on every call, so its positions always
     * follow the latest setMenuOrientation and readScreenSize. It animates "y" in portrait and "x"
     * in landscape.
     */
    private class MenuAnimator {

        private static final int OPEN_DURATION = 240;
        private static final int CLOSE_DURATION = 400;

        private final float menuBarHeight;

        public MenuAnimator(Context context) {
            int[] attrsArray = {
                    R.attr.menuBarHeight
            };
            // Resolves the theme's menuBarHeight attribute to a resource id, then to a pixel
            // dimension.
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrsArray);
            int resourceId = ta.getResourceId(0, 0);
            ta.recycle();
            menuBarHeight = getResources().getDimension(resourceId);
        }

        // 메뉴바가 닫힌 상태에서의 위치
        private float getClosedY() {
            // Leaves only the handle on screen. For example, screenHeight 1920 and a handle 60
            // high give 1860. A handle that has not been laid out yet reports 0.
            int viewportExtent;
            int handleExtent;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                viewportExtent = screenHeight;
                handleExtent = menuHandle.getHeight();
            } else {
                viewportExtent = screenWidth;
                handleExtent = menuHandle.getWidth();
            }
            return viewportExtent - handleExtent;
        }

        private float getHiddenOffset() {
            return -menuBarHeight;
        }

        /**
         * close uses this as a midpoint. In portrait, with a bar 100 high, the inform menu goes 0
         * → -200 → -100, overshooting before it settles hidden.
         */
        private float getCollapsedOffset() {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                return -menuBarHeight*2;
            } else {
                return -menuBarHeight;
            }
        }

        /**
         * Both orientations place the opened bar one bar height before the closed position, for
         * example 1860 - 100 = 1760.
         */
        private float getOpenedX() {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                return getClosedY() - menuBarHeight;
            } else {
                return getClosedY() - menuBarHeight;
            }
        }

        private float getZeroOffset() {
            return 0;
        }

        private float getScreenExtent() {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                return screenHeight;
            } else {
                return screenWidth;
            }
        }

        /*
         * 메뉴바 열리는 애니메이션
         * informMenu : 숨겨진 위치에서 0 으로
         * functionMenu : 닫힌 위치에서 열린 위치로
         */
        public void open() {
            String propertyName;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                propertyName = "y";
            } else {
                propertyName = "x";
            }

            ObjectAnimator animInform = ObjectAnimator.ofFloat(
                    informMenu,
                    propertyName,
                    getHiddenOffset(),
                    getZeroOffset()
            ); // slide from hidden to opened

            ObjectAnimator animFunction = ObjectAnimator.ofFloat(
                    functionMenu,
                    propertyName,
                    getClosedY(),
                    getOpenedX()
            ); // slide from closed to opened

            AnimatorSet set = new AnimatorSet();
            set.playTogether(animInform, animFunction);
            set.setDuration(OPEN_DURATION).start();
        }

        /**
         * 메뉴바를 닫는 애니메이션
         * InformMenu: 0 에서 숨겨진 위치로
         * FunctionMenu: 열린 위치에서 화면 끝을 거쳐 닫힌 위치로
         */
        public void close() {
            String propertyName;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                propertyName = "y";
            } else {
                propertyName = "x";
            }

            ObjectAnimator animInform = ObjectAnimator.ofFloat(
                    informMenu,
                    propertyName,
                    getZeroOffset(),
                    getCollapsedOffset(),
                    getHiddenOffset()
            ); // slide from opened to hidden

            // The function menu passes the screen edge before it settles. For example, it goes
            // 1760 → 1920 → 1860.
            ObjectAnimator animFunction = ObjectAnimator.ofFloat(
                    functionMenu,
                    propertyName,
                    getOpenedX(),
                    getScreenExtent(),
                    getClosedY()
            ); // slide from opened to closed

            AnimatorSet set = new AnimatorSet();
            set.playTogether(animInform, animFunction);
            set.setDuration(CLOSE_DURATION).start();
        }

        /** 오디오 바 열기 애니메이션 */
        public void openAudio() {
            // Animates "y" in every orientation and ends with the audio bar and its handle stacked
            // at the bottom edge. It uses their current heights, which are 0 before layout.
            ObjectAnimator animinform = ObjectAnimator.ofFloat(
                    audioLayer,
                    "y", screenHeight,
                    screenHeight - audioLayer.getHeight() - audioHandle.getHeight());

            AnimatorSet set = new AnimatorSet();
            set.playTogether(animinform);
            // The audio bar takes 2000 ms to slide, much slower than the menu animations.
            set.setDuration(2*1000).start();
        }

        /** 오디오 바 닫기 애니메이션 */
        public void closeAudio() {
            ObjectAnimator animinform = ObjectAnimator.ofFloat(
                    audioLayer,
                    "y",
                    screenHeight - audioLayer.getHeight() - audioHandle.getHeight(),screenHeight);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(animinform);
            set.setDuration(2*1000).start();
        }

    }

    private FrameLayout menuHandle;
    private FrameLayout audioHandle;
    private ImageView menuHandleArrow;

    private RelativeLayout bottomMenu;

    private InformMenu informMenu;
    private FunctionMenu functionMenu;
    private GalleryButtonMenu galleryMenu;

    private AudioView audioLayer;
    private ImageView menuAudioClose;

    /**
     * True while the menu bar is expanded. positionMenu can set it without running the animator.
     */
    private boolean opened = false;
    private boolean audioOpened = false;

    private MenuAnimator animator;

    /**
     * All three values are set in onLayoutInitialized, and the animator reads them live. The
     * screen size stays 0 until readScreenSize runs.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private int screenWidth = 0;
    private int screenHeight = 0;

    public MainMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only onUpdatePageInfo does any work. It routes into updatePageInfo, which relies on the
        // sub-menus bound in onFinishInflate.
        PagingHandler.getInstance(context).addOnPageEventListener(new PagingHandler.OnPageEventListener() {
            public void onUpdatePageInfo(int pageNumber) {
                updatePageInfo(pageNumber);
            }

            public void onStartPaging() {
            }

            public void onUpdatePageLayers(int pageNumber) {}
        });
    }

    //////////////////////////
    //////  EVENT
    //////////////////////////

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        audioLayer = (AudioView) findViewById(R.id.audio_layer);

        informMenu = (InformMenu) this.findViewById(R.id.inform_menu);
        functionMenu = (FunctionMenu) this.findViewById(R.id.function_menu);
        galleryMenu = new GalleryButtonMenu(getContext(), MainMenu.this);

        menuAudioClose = (ImageView) findViewById(R.id.menu_audio_close);
        menuAudioClose.setOnClickListener(this);

        audioHandle = (FrameLayout) findViewById(R.id.audio_handle);
        audioHandle.setOnTouchListener(this);
        // The selected states mark which handle is active. The menu handle starts selected, and
        // showAudio and hideAudio swap the two in portrait.
        audioHandle.setSelected(false);

        bottomMenu = (RelativeLayout) findViewById(R.id.bottom_menu);
        menuHandleArrow = (ImageView) findViewById(R.id.menu_handle_arrow);

        menuHandle = (FrameLayout) findViewById(R.id.menu_handle);
        menuHandle.setOnTouchListener(this);
        menuHandle.setSelected(true);
        // Registration comes last, so events arrive only after every view above is bound.
        // onDetachedFromWindow removes it.
        EventBus.register(this);
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menu_audio_close) {
            // A tap on the close button while the audio is already hidden does nothing. When the
            // audio is open, the close event is posted before the bar and its handle are hidden.
            if (audioOpened) {
                // EventBus 에게 보내지기위해
                EventBus.post(new States.AudioViewClose());
                hideAudioAndHandle();
            }

        }
    }

    @com.squareup.otto.Subscribe
    public void onLayoutInitialized(Rating.LayoutInit e) {
        // This local shadows the orientation field, which setMenuOrientation then copies in. The
        // screen size is read before orientation-dependent setup, and the popups and animator are
        // created last.
        int orientation = PageManager.getInstance(getContext()).getOrientaion();
        readScreenSize();
        setMenuOrientation(orientation);
        setupPopups(orientation);
    }

    @com.squareup.otto.Subscribe
    public void onAudioLinkBind(States.AudioState e) {
        // Any audio state, even a closing one, makes the handle visible.
        if (audioHandle != null) {
            audioHandle.setVisibility(View.VISIBLE);
        }

        if (e.isOpened) {
            showAudio();
        } else {
            hideAudio();
        }
    }

    @com.squareup.otto.Subscribe
    public void onAudioLinkClicked(States.OpenFileState e) {
        showAudioFromLink();
    }

    @com.squareup.otto.Subscribe
    public void onPagePerViewChanged(Rating.PpvChange e) {
        if (galleryMenu != null) {
            galleryMenu.onPagePerViewChanged(e.ppv);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (id == R.id.menu_handle) {
                // In portrait, with audio open, a tap on the menu handle first closes the audio,
                // which brings the bottom menu back, instead of toggling the menu.
                if ( orientation == Configuration.ORIENTATION_PORTRAIT && audioOpened) {
                    hideAudio();
                } else {
                    toggleMenu();
                }
            } else if (id == R.id.audio_handle) {
                toggleAudio();
            }
        }
        // Every touch on either handle is consumed, but only ACTION_DOWN triggers an action.
        return true;
    }

    //////////////////////////
    //////  METHOD, PUBLIC
    //////////////////////////

    public void setLocationData(Intent data) {
        functionMenu.setLocationData(data);
    }

    // 메뉴 팝업 닫기
    public void closePopups() {
        if (this.informMenu != null) {
            this.informMenu.closePopups();
        }
        if (this.functionMenu != null) {
            this.functionMenu.closePopups();
        }
        if (this.galleryMenu != null) {
            this.galleryMenu.closePopups();
        }
    }

    public boolean hasOpenedPopup() {
        // Returns false while any sub-menu is still unbound.
        return this.informMenu != null
                && this.functionMenu != null
                && galleryMenu != null
                && (this.informMenu.hasOpenedPopup()
                || this.functionMenu.hasOpenedPopup()
                || galleryMenu.hasOpenedPopup());
    }

    public void updatePageInfo(int pageNumber) {
        int pages = BookConfig.PAGES;
        // Clamps to the range 0 to PAGES inclusive. With PAGES = 20, 25 becomes 20 and -3 becomes
        // 0.
        int currentPage = pageNumber > pages ? pages : pageNumber;
        currentPage = currentPage < 0 ? 0 : currentPage;

        informMenu.onUpdate(currentPage);
        functionMenu.onUpdate(currentPage);
        galleryMenu.onUpdate(currentPage);
    }

    //////////////////////////
    //////  METHOD, PRIVATE
    //////////////////////////

    private void hideAudio() {
        // The guard makes repeated calls harmless. The bottom menu is restored only in portrait,
        // where showAudio hid it.
        if (audioOpened) {
            audioOpened = false;
            audioHandle.setSelected(false);
            audioLayer.setVisibility(View.GONE);
            audioLayer.close();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                menuHandle.setSelected(true);
                bottomMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    /** 메뉴바 닫힘 */
    private void collapseMenu() {
        opened = false;
        menuHandleArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_rev));

        // The animator is null before the layout event. In that case only the flag and the arrow
        // change.
        if (animator != null) {
            animator.close();
        }
        if (this.hasOpenedPopup()) {
            this.closePopups();
        }
    }

    /** 메뉴바 나옴 */
    private void expandMenu() {
        opened = true;
        menuHandleArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));

        if (animator != null) {
            animator.open();
        }
        // In landscape the menu and the audio bar are mutually exclusive, so opening the menu
        // closes the audio.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (audioOpened) {
                hideAudio();
            }
        }
    }

    private void hideAudioAndHandle() {
        hideAudio();
        audioHandle.setVisibility(View.GONE);
    }

    /**
     * Deferring the placement until after layout means functionMenu.getHeight is known. The
     * function menu is pinned to the screen bottom, and a closed menu is marked open without the
     * animator.
     */
    private void positionMenu() {
        // 메뉴 위치 지정은 post 로 다음 UI 루프에서 실행
        post(new Runnable() {
            @Override
            public void run() {
                functionMenu.setY(screenHeight - functionMenu.getHeight());
                if(opened == false) {
                    informMenu.setY(0);
                    menuHandleArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
                    opened = true;
                }
            }
        });
    }

    private void readScreenSize() {
        // The size is the display size in pixels at the time of the layout event.
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    private void setMenuOrientation(int orientation) {
        this.orientation = orientation;

        if (informMenu != null) {
            informMenu.setMenuOrientation(orientation);
        }
        if (functionMenu != null) {
            functionMenu.setMenuOrientation(this.orientation);
        }
        if (galleryMenu != null) {
            galleryMenu.setMenuOrientation(this.orientation);
        }
    }
    private void setupPopups(int orientation) {
        // This cast requires the view's context to be an Activity. A ClassCastException would
        // result otherwise.
        DrawingView popupLayer = (DrawingView) ((Activity) getContext()).findViewById(R.id.drawing_popup);
        informMenu.initPopups(orientation);
        functionMenu.setupPopups(orientation);
        galleryMenu.initGallery(popupLayer);

        // The animator is created once and reused, since it reads the orientation on each call.
        if (animator == null) {
            animator = new MenuAnimator(getContext());
        }
    }

    private void showAudio() {
        if (!audioOpened) {
            audioOpened = true;
            audioHandle.setSelected(true);
            audioLayer.setVisibility(View.VISIBLE);
            audioLayer.open();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                menuHandle.setSelected(false);
                bottomMenu.setVisibility(View.GONE);

            }

            // Function popups close whenever the audio opens, in any orientation.
            functionMenu.closePopups();

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                positionMenu();
            }

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (opened) {
                    collapseMenu();
                }
            }
        }
    }

    private void showAudioFromLink() {
        showAudio();
        // The link path also reveals the handle, which hideAudioAndHandle may have set to GONE.
        audioHandle.setVisibility(View.VISIBLE);
    }

    /** 메뉴바 열고 닫기 */
    private void toggleMenu() {
        if (opened) {
            collapseMenu();
        } else {
            expandMenu();
        }
    }

    /** 오디오바 열고 닫기 */
    private void toggleAudio() {
        if(audioOpened) {
            hideAudio();
        } else {
            showAudio();
        }
    }

}
