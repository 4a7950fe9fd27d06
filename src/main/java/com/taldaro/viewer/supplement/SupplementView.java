/*
 * Shows a list of supplement items (answer pages and answer files, or images) as pages of a
 * ViewPager with a dot indicator, inside the shared supplement layer. Its close button posts the
 * matching close event, which SupplementLayer handles by clearing its flag and either collapsing
 * or pruning the layer. Its optional handle resizes the layer by dragging within SupplementLayer's
 * height limits. The static helpers animate the layer's height between 0 and
 * SupplementLayer.MINIMUM_HEIGHT, and restoreSupplement rebuilds panels by reposting the same open
 * events SupplementLayer listens to.
 */
package com.taldaro.viewer.supplement;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.device.ScreenUtils;
import com.taldaro.event.EventBus;
import com.taldaro.ui.ResizeAnimation;
import com.taldaro.view.LockableViewPager;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.PageLayout;
import com.taldaro.viewer.data.BookPageData;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.res.R;

import java.util.ArrayList;

import lib.xmlparser.LObject;

/**
 * Panel for image or answer-sheet supplements. The constructor attaches it to the layer and
 * replaces any child with the same id. setSupplementData must follow, because it fills the pager
 * and sets the type the close button uses.
 *
 * Its static members open, close and restore supplement views.
 */
public class SupplementView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Item type code from SupplementItem; it decides which close event onClick posts.
     */
    private int type;
    /**
     * The layer this panel was added to; the drag handle resizes the layer, not the panel.
     */
    private RelativeLayout parentLayer;
    private ArrayList<SupplementItem> items;

    /**
     * Uses the image-supplement layout, which SupplementLayer relies on for both image and
     * answer-sheet panels.
     */
    public SupplementView(Context context, RelativeLayout layout, int layoutId) {
        this(context, layout, R.layout.viewer_infl_supplement_image, layoutId);
    }

    public SupplementView(Context context, RelativeLayout layer, int resId, int layoutId) {
        super(context);

        setId(layoutId);
        // Inflation comes first so that findViewById below can reach the close button and the
        // handle; the close button must be in the layout, while the handle may be missing.
        LayoutInflater.from(context).inflate(resId, this, true);
        // Any older child with this id is removed first, so the layer holds at most one panel per
        // id.
        SupplementView.remove(layer, layoutId);
        parentLayer = layer;
        layer.addView(this);

        findViewById(R.id.supplement_close).setOnClickListener(this);
        if (findViewById(R.id.supplement_handle) != null) {
            findViewById(R.id.supplement_handle).setOnTouchListener(this);
        }

        setBackgroundResource(R.drawable.viewer_image_supplement_bg);
    }

    /**
     * Gives the pager an adapter over items and, for two or more items, adds one 12 by 12 pixel
     * radio dot per item with 3-pixel side margins. The RadioGroup keeps a single dot checked, and
     * the page listener checks the dot of the selected page. With zero or one item the indicator
     * is hidden.
     */
    private void setupPager() {

        ViewPager pager = (LockableViewPager) findViewById(R.id.supplement_sheets);
        pager.setAdapter(new SupplementImageAdapter(getContext(), items));
        // This one params object is shared by every dot.
        RadioGroup.LayoutParams indicatorParam = new RadioGroup.LayoutParams(12, 12);

        final RadioGroup indicator = (RadioGroup) findViewById(R.id.supplement_indicator);

        if (items != null && items.size() > 1) {
            indicator.setVisibility(View.VISIBLE);
            indicatorParam.setMargins(3, 0, 3, 0);
            final RadioButton[] navigators = new RadioButton[items.size()];

            for (int i = 0; i < items.size(); i++) {
                navigators[i] = new RadioButton(getContext());
                navigators[i].setButtonDrawable(R.drawable.transparent);
                navigators[i].setBackgroundResource(R.drawable.viewer_supplement_indicator);
                navigators[i].setLayoutParams(indicatorParam);
                indicator.addView(navigators[i]);
            }

            navigators[0].setChecked(true);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {
                    // do nothing
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                    // do nothing
                }

                @Override
                public void onPageSelected(int index) {
                    if (navigators != null && navigators.length > index) {
                        navigators[index].setChecked(true);
                    }
                }
            });

        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

        // Only image and answer types post a close event; any other type does nothing here.
        switch (type) {
            case SupplementItem.SUPPLEMENT_IMAGE:
                EventBus.post(new States.ImageClose());
                break;
            case SupplementItem.SUPPLEMENT_ANSWER_PAGE:
            case SupplementItem.SUPPLEMENT_ANSWER_FILE:
                EventBus.post(new QuizState.SheetClose());
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // event.getY is relative to the handle, so a finger 20 pixels below it grows a 500-pixel
        // layer to 520. The change applies only while the result stays within MINIMUM_HEIGHT and
        // MAXIMUM_HEIGHT, and a move that would cross a limit is dropped. The cast needs the layer
        // to sit in a FrameLayout.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parentLayer.getLayoutParams();
            int newHeight = (int) (params.height + event.getY());

            if (SupplementLayer.MINIMUM_HEIGHT <= newHeight && newHeight <= SupplementLayer.MAXIMUM_HEIGHT) {
                params.height = (int) (params.height + event.getY());
                parentLayer.setLayoutParams(params);
            }
        }

        // Consumes every touch on the handle.
        return true;
    }

    /**
     * Asks BookPageData for the answer sheet of pageNumber + 1 and lists its answer pages before
     * its answer files. Each page Index is shifted by BEGINNING_PAGE - 1, so with BEGINNING_PAGE
     * 3, Index 10 becomes 8. A non-numeric Index throws NumberFormatException, and absent child
     * arrays are skipped.
     */
    public void setSupplementData(int type, int pageNumber) {
        ArrayList<SupplementItem> items = new ArrayList<>();
        LObject data = BookPageData.getAnswerSheet(pageNumber + 1);
        ArrayList<LObject> answerPages = data.getChildArray("answerpage");
        ArrayList<LObject> answerFiles = data.getChildArray("answerfile");

        if (answerPages != null) {
            for (int i = 0; i < answerPages.size(); i++) {
                int index = Integer.parseInt(answerPages.get(i).getValue("Index"))
                        - (BookConfig.BEGINNING_PAGE - 1);
                items.add(new SupplementItem(SupplementItem.SUPPLEMENT_ANSWER_PAGE, index));
            }
        }

        if (answerFiles != null) {
            for (int i = 0; i < answerFiles.size(); i++) {
                String path = answerFiles.get(i).getValue("Path");
                items.add(new SupplementItem(SupplementItem.SUPPLEMENT_ANSWER_FILE, path));
            }
        }

        this.type = type;
        this.items = items;
        setupPager();
    }

    /**
     * Wraps each image path, in order, as an image item; a null array throws.
     */
    public void setSupplementData(int type, String[] images) {
        ArrayList<SupplementItem> items = new ArrayList<>();
        for (String image : images) {
            items.add(new SupplementItem(SupplementItem.SUPPLEMENT_IMAGE, image));
        }

        this.type = type;
        this.items = items;
        setupPager();
    }

    /**
     * Bit flags matching those in SupplementLayer's supplementState. Each _REV value is a mask
     * that clears only its own flag; for example, SUPPLEMENT_SHEET_REV has hex digit 0 in the 0x10
     * place.
     */
    public static final int SUPPLEMENT_CLOSED = 0;
    public static final int SUPPLEMENT_SHEET = 0x10;
    public static final int SUPPLEMENT_IMAGE = 0x1;
    public static final int SUPPLEMENT_VIDEO = 0x100;

    public static final int SUPPLEMENT_SHEET_REV = 0x11111101;
    public static final int SUPPLEMENT_IMAGE_REV = 0x11111110;
    public static final int SUPPLEMENT_VIDEO_REV = 0x11111011;

    /**
     * Shared by all layers. SupplementLayer sets it when its last panel closes through the video
     * handler and clears it when it saves an open state; while it is set, saved panels are not
     * restored.
     */
    public static boolean AVOID_RESTORE = false;


    /** close active supplement. */
    public static void close(final ViewGroup supplement, boolean smooth, final int id) {
        // Animates the layer's height down to 0 over 200 ms, then removes the child and hides the
        // layer; the layer's layout params must be FrameLayout.LayoutParams. Without animation,
        // the child goes at once and the layer shrinks to 0 height but stays visible.
        if (smooth) {
            final FrameLayout.LayoutParams options = (FrameLayout.LayoutParams) supplement.getLayoutParams();
            ValueAnimator animator = ValueAnimator.ofInt(options.height, 0);
            animator.setDuration(200);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    remove(supplement, id);
                    supplement.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.addUpdateListener(valueAnimator -> {
                int height = (int) valueAnimator.getAnimatedValue();
                ResizeAnimation.height(supplement, height);
            });

            animator.start();
        } else {
            remove(supplement, id);
            ResizeAnimation.height(supplement, 0);
        }
    }

    /** get default height of supplement layer depends on screen direction. */
    public static int getDefaultHeight(Context context) {
        // Example with VIEW_HEIGHT 1000: portrait gives 9000 / 20 - 5 = 445 and landscape 600;
        // multiplying first keeps the integer result exact.
        PageManager manager = PageManager.getInstance(context);

        if (manager.isPortrait()) {
            return 9 * PageLayout.VIEW_HEIGHT / 20 - 5;
        } else {
            return 3 * PageLayout.VIEW_HEIGHT / 5;
        }
    }

    /** get maximum possible height of supplement layer. */
    public static int getMaxHeight(Context context) {
        // Example: a 1920-pixel screen gives 30720 / 20 = 1536.
        return 16 * ScreenUtils.getHeight(context) / 20; // 80%
    }

    /** open supplement, animated if smooth. */
    public static void open(View supplement, boolean smooth) {
        open(supplement, smooth, null);
    }

    /** open supplement, animated if smooth. */
    public static void open(View supplement, boolean smooth, AnimationEndListener listener) {
        // Grows the view from 0 to MINIMUM_HEIGHT over 300 ms, shows it on the first frame and
        // calls listener, if any, at the end; it always starts from 0, not from the current
        // height. Without animation, the listener is never called.
        if (smooth) {
            ValueAnimator animator = ValueAnimator.ofInt(0, SupplementLayer.MINIMUM_HEIGHT);
            animator.setDuration(300);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    supplement.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            animator.addUpdateListener(valueAnimator -> {
                int height = (int) valueAnimator.getAnimatedValue();
                ResizeAnimation.height(supplement, height);
            });

            animator.start();
        } else {
            supplement.setVisibility(View.VISIBLE);
            ResizeAnimation.height(supplement, SupplementLayer.MINIMUM_HEIGHT);
        }
    }

    /** remove supplement from supplement layer. */
    public static void remove(ViewGroup supplement, int id) {
        // Does nothing when no view with this id is found.
        View view = supplement.findViewById(id);
        if (view != null) {
            supplement.removeView(view);
        }
    }

    /** called when the open animation ends. */
    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    /** restore supplements from saved state. */
    public static void restoreSupplement(View layer, final SupplementLayerSavedState state) {
        // Deferred with post, so the open events are handled later on the UI thread rather than
        // during onRestoreInstanceState. Each saved id reopens its panel without animation: the
        // sheet at state.page, the images from state.paths and the video from the whole saved
        // state.
        layer.post( () -> {
            if (state != null && state.layers != null && state.layers.length > 0) {
                for (int id : state.layers) {
                    if (id == R.id.supplement_layer_sheet) {
                        EventBus.post(new QuizState.SheetOpen(state.page, false));
                    } else if (id == R.id.supplement_layer_image) {
                        EventBus.post(new States.ImageSet(state.paths, false));
                    } else if (id == R.id.supplement_layer_video) {
                        EventBus.post(new States.VideoRequest(state));
                    }
                }
            }
        });
    }
}
