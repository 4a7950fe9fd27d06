/*
 * Root menu frame that hosts the InformMenuView, the FunctionMenuView, a BookmarkMenu, the bottom
 * menu with its handle, and an audio layer with its own handle and close button. onFinishInflate
 * finds these children, then initMenus sets up both menus' popups and builds the MenuBarAnimator;
 * openMenu and closeMenu do nothing until that animator exists. Page updates from the
 * PagingHandler listener are clamped and fanned out to all three menus, and setOrientation pushes
 * the orientation to them. menuOpened and audioViewOpened track the two panels. In portrait,
 * showing audio hides the bottom menu, and in landscape, opening one of them closes the other.
 */
package com.taldaro.viewer.view.menu;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.PagingHandler;
import com.taldaro.viewer.events.Flags;
import com.taldaro.viewer.events.Rating;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.view.audio.AudioControlView;

public abstract class ViewerMenuView extends FrameLayout
  implements View.OnClickListener, View.OnTouchListener {

    private InformMenuView informMenu;
    private FunctionMenuView functionMenu;
    private BookmarkMenu pageMenu;
    private RelativeLayout bottomMenu;
    private FrameLayout menuHandle;
    private ImageView menuHandleArrow;
    private View audioHandleView;

    private FrameLayout audioHandle;
    private ImageView audioCloseButton;
    private AudioControlView audioLayer;

    /**
     * True while the menu bar is open. It is set by openMenu, closeMenu and layoutBottomMenu.
     */
    private boolean menuOpened = false;
    /**
     * True while the audio layer is open. It is changed by enableAudioView, disableAudioView and
     * closeAudioView.
     */
    private boolean audioViewOpened = false;
    /**
     * Only setOrientation changes this, and it decides every portrait or landscape branch in this
     * class.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    private MenuBarAnimator menuBarAnimator;

    public ViewerMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        PagingHandler handler = PagingHandler.getInstance(context);
        // Page-info updates from the PagingHandler singleton are routed to updatePageInfo. The
        // other two callbacks are ignored.
        handler.addOnPageEventListener(new PagingHandler.OnPageEventListener() {
            public void onStartPaging() {
            }

            public void onUpdatePageInfo(int pageToDraw) {
                updatePageInfo(pageToDraw);
            }

            public void onUpdatePageLayers(int pageToLoad) {
            }
        });
    }

    abstract public void onAudioLinkClicked(States.OpenFileState linkDest);

    abstract public void onLayoutInitialized(Rating.LayoutInit viewScore);

    private void layoutBottomMenu() {
        // Posted to the view's message queue, so it runs later on the UI thread rather than inside
        // the caller. In portrait it pins the function menu to the bottom of the screen height
        // reported by the animator.
        post(() -> {
            if (isPortrait()) {
                functionMenu.setY(menuBarAnimator.getScreenHeight() - functionMenu.getHeight());
                // If the menu was closed, the inform menu is moved back to y 0 and the arrow
                // rotated, marking the menu open without posting MenuOpen.
                if (!menuOpened) {
                    informMenu.setY(0);
                    menuHandleArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
                    menuOpened = true;
                }

                if (informMenu != null && informMenu.findViewById(R.id.top_menu) != null) {
                    informMenu.findViewById(R.id.top_menu).setVisibility(VISIBLE);
                }
            }
        });
    }

    private void toggleMenu() {
        if (isMenuOpened()) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    /**
     * Must run after onFinishInflate has found both menus. The animator is built only once both
     * menus have their popups set up.
     */
    protected void initMenus(int isPortrait) {
        informMenu.initPopups(isPortrait);
        functionMenu.setupPopups(isPortrait);
        menuBarAnimator = new MenuBarAnimator(getContext(), informMenu, functionMenu);
    }

    protected boolean isLandscape() {
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected boolean isMenuOpened() {
        return menuOpened;
    }

    /**
     * Unlike disableAudioView, this posts no AudioViewDisable. In portrait it also closes the menu
     * and leaves the audio layer's and bottom menu's visibility unchanged.
     */
    public void closeAudioView() {
        if (audioViewOpened) {
            audioViewOpened = false;
            audioLayer.close();
            if (isLandscape()) {
                audioLayer.setVisibility(GONE);
                audioHandle.setSelected(false);
                if (audioHandleView != null) {
                    audioHandleView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_rev));
                }
            } else {
                menuHandle.setSelected(false);
                audioHandle.setSelected(false);
                if (audioHandleView != null) {
                    audioHandleView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_rev));
                }
                closeMenu();
            }
        }
    }

    public void closePopups() {
        if (informMenu != null) {
            informMenu.closePopups();
        }
        if (functionMenu != null) {
            functionMenu.closePopups();
        }
    }

    protected boolean isPortrait() {
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * No-op when already closed. In portrait the bottom menu returns in place of the audio layer.
     * Posts Flags.AudioViewDisable.
     */
    public void disableAudioView() {
        if (audioViewOpened) {
            audioViewOpened = false;
            audioHandle.setSelected(false);
            if (audioHandleView != null) {
                audioHandleView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_rev));
            }
            audioLayer.setVisibility(GONE);
            audioLayer.close();
            if (isPortrait()) {
                menuHandle.setSelected(true);
                bottomMenu.setVisibility(VISIBLE);
            }

            EventBus.post(new Flags.AudioViewDisable());
        }
    }

    public void enableAudioView() {
        if (!audioViewOpened) {
            audioViewOpened = true;
            audioHandle.setSelected(true);
            if (audioHandleView != null) {
                audioHandleView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
            }
            audioLayer.setVisibility(VISIBLE);
            audioLayer.open();
            if (isPortrait()) {
                menuHandle.setSelected(false);
                bottomMenu.setVisibility(GONE);
            }

            // Any open function-menu popups are closed whenever audio opens, and in portrait the
            // bottom menu is repositioned through layoutBottomMenu.
            functionMenu.closePopups();
            if (isPortrait()) {
                layoutBottomMenu();
            }

            // In landscape, the menu and the audio layer are never left open together.
            if (isLandscape() && menuOpened) {
                closeMenu();
            }

            EventBus.post(new Flags.AudioViewEnable());
        }
    }

    protected void openMenu() {
        // Does nothing until onFinishInflate has found the arrow and initMenus has built the
        // animator.
        if (menuHandleArrow != null && menuBarAnimator != null) {
            menuHandleArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
            menuHandle.setSelected(true);
            bottomMenu.setVisibility(VISIBLE);
            audioHandle.setSelected(false);
            audioLayer.setVisibility(GONE);

            menuBarAnimator.open();
            menuOpened = true;

            // The audio layer is hidden above, but audioViewOpened is cleared only in landscape,
            // through disableAudioView.
            if (isLandscape() && audioViewOpened) {
                disableAudioView();
            }

            EventBus.post(new Flags.MenuOpen());
        }
    }

    protected int getOrientation() {
        return orientation;
    }

    public boolean hasOpenedPopup() {
        return ((informMenu != null && informMenu.hasOpenedPopup())
          || (functionMenu != null && functionMenu.hasOpenedPopup()));
    }

    public void initializeAudioHandle() {
        if (audioHandle != null) {
            audioHandle.setVisibility(VISIBLE);
        }
    }

    public void initializeAudioView(boolean forClause) {
        // Opens audio when forClause is true or the handle is still hidden. enableAudioView itself
        // does nothing if audio is already open.
        if (forClause || (audioHandle != null && audioHandle.getVisibility() == GONE)) {
            this.enableAudioView();
            this.audioHandle.setVisibility(VISIBLE);
        }
    }

    public boolean isAudioViewOpened() {
        return audioViewOpened;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.register(this);
    }

    public void onAudioLinkBind(States.AudioState event) {
        if (audioHandle != null) {
            audioHandle.setVisibility(VISIBLE);
        }
    }

    public void onBackPressed() {
        if (informMenu != null) {
            informMenu.onBackPressed();
        }
        if (functionMenu != null) {
            functionMenu.onBackPressed();
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        // The close button acts only while audio is open. It posts AudioViewClose before releasing.
        if (id == R.id.menu_audio_close && audioViewOpened) {
            EventBus.post(new States.AudioViewClose());
            releaseAudioView();
        }
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        audioLayer = findViewById(R.id.audio_layer);
        informMenu = findViewById(R.id.inform_menu);
        functionMenu = findViewById(R.id.function_menu);
        pageMenu = new BookmarkMenu(getContext(), this);
        // The arrow on the audio handle is optional. It is looked up only when menu_audio_handle
        // is defined, and its animations are skipped when it is null.
        int resId = getResources().getIdentifier("menu_audio_handle", "id", getContext().getPackageName());
        if (resId != 0) {
            audioHandleView = findViewById(R.id.menu_audio_handle);
        }

        audioCloseButton = findViewById(R.id.menu_audio_close);
        audioCloseButton.setOnClickListener(this);
        audioHandle = findViewById(R.id.audio_handle);
        audioHandle.setOnTouchListener(this);
        audioHandle.setSelected(false);

        bottomMenu = findViewById(R.id.bottom_menu);
        menuHandleArrow = findViewById(R.id.menu_handle_arrow);
        menuHandle = findViewById(R.id.menu_handle);
        menuHandle.setOnTouchListener(this);
        // Initial state: the menu handle starts selected and the audio handle unselected.
        menuHandle.setSelected(true);
    }

    public void onPagePerViewChanged(Rating.PpvChange event) {
        if (pageMenu != null) {
            pageMenu.onPagePerViewChanged(event.ppv);
        }
    }

    public boolean onTouch(View view, MotionEvent event) {
        int id = view.getId();
        // Only ACTION_DOWN acts. Returning true consumes every event, so the rest of the gesture
        // is also delivered here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (id == R.id.menu_handle) {
                // In portrait with audio open, the menu handle closes audio and brings back the
                // bottom menu instead of toggling the menu.
                if (getOrientation() == Configuration.ORIENTATION_PORTRAIT && audioViewOpened) {
                    disableAudioView();
                } else {
                    toggleMenu();
                }
            } else if (id == R.id.audio_handle) {
                toggleAudioView();
            }
        }
        return true;
    }

    /**
     * Disables audio and then hides its handle. initializeAudioHandle, initializeAudioView or
     * onAudioLinkBind show the handle again.
     */
    public void releaseAudioView() {
        disableAudioView();
        audioHandle.setVisibility(GONE);
    }

    /**
     * The new orientation is pushed to all three menus.
     */
    protected void setOrientation(int orientation) {
        this.orientation = orientation;

        if (informMenu != null) {
            informMenu.setMenuOrientation(orientation);
        }
        if (functionMenu != null) {
            functionMenu.setMenuOrientation(this.orientation);
        }
        if (pageMenu != null) {
            pageMenu.setMenuOrientation(this.orientation);
        }
    }

    public void toggleAudioView() {
        // Closing goes through closeAudioView rather than disableAudioView, so no AudioViewDisable
        // is posted here.
        if (audioViewOpened) {
            closeAudioView();
        } else {
            enableAudioView();
        }
    }

    public void updatePageInfo(int pageToDraw) {
        // Clamped to the range 0 to BookConfig.PAGES before being fanned out. With PAGES at 100,
        // 120 becomes 100 and -3 becomes 0.
        pageToDraw = Math.max(0, Math.min(BookConfig.PAGES, pageToDraw));
        informMenu.onUpdate(pageToDraw);
        functionMenu.onUpdate(pageToDraw);
        pageMenu.onUpdate(pageToDraw);
    }

    /**
     * Any popup still open is closed along with the menu. Posts Flags.MenuClose.
     */
    protected void closeMenu() {
        if (menuHandleArrow != null && menuBarAnimator != null) {
            menuHandleArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_rev));

            menuBarAnimator.close();
            menuOpened = false;

            if (hasOpenedPopup()) {
                closePopups();
            }

            EventBus.post(new Flags.MenuClose());
        }
    }
}
