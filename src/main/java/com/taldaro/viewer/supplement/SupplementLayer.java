/*
 * Hosts the supplement panels that slide up over the book (an image set, an answer sheet and a
 * video), opened and closed by events posted on EventBus while the layer is attached.
 * supplementState keeps one bit per open panel: image 0x1, sheet 0x10, video 0x100. An open
 * handler sets its bit and replaces that panel's child, and the layer itself animates open only if
 * nothing was open before. A close handler clears its bit and either collapses the whole layer,
 * when no bit remains, or just removes that child. Saved state lets SupplementView reopen the
 * panels by reposting open events.
 */
package com.taldaro.viewer.supplement;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.taldaro.event.EventBus;
import com.taldaro.device.ScreenUtils;
import com.taldaro.ui.ResizeAnimation;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.events.Rating;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.res.R;

public class SupplementLayer extends RelativeLayout {

    /**
     * Collapsed open height and upper drag limit, set on the layout-init event.
     * SupplementView.open and the drag handle read them, so they are 0 until that event arrives.
     */
    public static int MINIMUM_HEIGHT;
    public static int MAXIMUM_HEIGHT;
    private SupplementView supplementView;
    private SupplementVideoView videoView;
    private int answerPageNumber = -1;
    private String videoPath;
    private String[] images;
    private int supplementState = 0;

    public SupplementLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Saving needs the fixed id set next so the framework can match the saved state to this
        // view on restore.
        setSaveEnabled(true);
        setId(R.id.supplement_layer);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.register(this);
    }

    @com.squareup.otto.Subscribe
    public void onCloseImage(States.ImageClose response) {
        images = null;
        // Each mask keeps every flag but its own: 0x11111110 has bit 0 clear and bits 4 and 8 set.
        // With image and sheet open (0x11), the state becomes 0x10 and only the image child is
        // removed.
        supplementState = supplementState & 0x11111110;
        if (supplementState == 0) {
            SupplementView.close(this, true, R.id.supplement_layer_image);
        } else {
            SupplementView.remove(this, R.id.supplement_layer_image);
        }
    }

    @com.squareup.otto.Subscribe
    public void onCloseSheet(QuizState.SheetClose response) {
        answerPageNumber = -1;
        supplementState = supplementState & 0x11111101;
        if (supplementState == 0) {
            SupplementView.close(this, true, R.id.supplement_layer_sheet);
        } else {
            SupplementView.remove(this, R.id.supplement_layer_sheet);
        }
    }

    @com.squareup.otto.Subscribe
    public void onCloseVideo(States.AnimateState response) {
        videoPath = null;
        supplementState = supplementState & 0x11111011;
        if (supplementState == 0) {
            SupplementView.close(this, true, R.id.supplement_layer_video);
            // Stops onRestoreInstanceState from reopening panels after the last one closed here;
            // onSaveInstanceState resets it when it saves an open state.
            SupplementView.AVOID_RESTORE = true;
        } else {
            SupplementView.remove(this, R.id.supplement_layer_video);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }

    @com.squareup.otto.Subscribe
    public void onLayoutInitialized(Rating.LayoutInit evt){
        // Must run before any panel opens, because open animates up to MINIMUM_HEIGHT.
        MINIMUM_HEIGHT = SupplementView.getDefaultHeight(getContext());
        MAXIMUM_HEIGHT = SupplementView.getMaxHeight(getContext());
    }

    @com.squareup.otto.Subscribe
    public void onOpenImage(States.ImageSet setting) {

        // The same image set, judged by its first path, is ignored; a different one replaces the
        // open image panel without animating the layer again.
        if (images != null && images.length != 0 && images[0].equals(setting.images[0])) {
            return;
        }

        int preState = supplementState;
        images = setting.images;
        supplementState = supplementState | 0b00000001;
        supplementView = new SupplementView(getContext(), this, R.id.supplement_layer_image);
        supplementView.setSupplementData(SupplementItem.SUPPLEMENT_IMAGE, images);
        if (preState == 0) {
            SupplementView.open(this, setting.animate);
        }
    }

    @com.squareup.otto.Subscribe
    public void onOpenSheet(QuizState.SheetOpen response) {

        // answerPageNumber is -1 when no sheet is open, so any page opens; a repeat of the open
        // page is ignored.
        if (answerPageNumber == response.pageNumber) {
            return;
        }

        int preState = supplementState;

        answerPageNumber = response.pageNumber;

        supplementState = supplementState | 0b00010000;
        supplementView = new SupplementView(getContext(), this, R.id.supplement_layer_sheet);

        supplementView.setSupplementData(SupplementItem.SUPPLEMENT_ANSWER_PAGE, response.pageNumber);
        if (preState == 0) {
            SupplementView.open(this, response.animate);
        }
    }

    @com.squareup.otto.Subscribe
    public void onOpenVideo(States.VideoRequest response) {

        if (videoPath != null && videoPath.equals(response.path)) {
            return;
        }

        int preState = supplementState;
        videoPath = response.path;
        supplementState = supplementState | 0b100000000;
        // The old video view gets disrupt() before it is replaced.
        if (videoView != null) {
            videoView.disrupt();
        }
        videoView = new SupplementVideoView(getContext(), this);

        videoView.setSupplementData(response.type, videoPath);
        videoView.setSubtitles(response.subtitles);

        // Position, duration and playing state carry over to the new view only when the position
        // is positive.
        if (response.position > 0) {
            videoView.setAdditionalData(response.position, response.duration, response.isPlaying);
        }

        if (preState == 0) {
            // Video always opens the layer without animation.
            SupplementView.open(this, false);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // Skips restoring panels while AVOID_RESTORE is set, but still hands the superclass its
        // own state.
        if (!SupplementView.AVOID_RESTORE && state instanceof SupplementLayerSavedState) {
            SupplementLayerSavedState savedState = (SupplementLayerSavedState) state;
            if (!SupplementView.AVOID_RESTORE) {
                SupplementView.restoreSupplement(this, savedState);
            }

            state = savedState.getSuperState();
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        // Saves panel data only when a flag is set and a child view exists; otherwise the plain
        // superclass state is enough.
        if (supplementState != 0 && getChildCount() > 0) {
            SupplementView.AVOID_RESTORE = false;
            return new SupplementLayerSavedState(superState, this, answerPageNumber, images, videoView);
        }

        return superState;
    }

    @com.squareup.otto.Subscribe
    public void onVideoScriptChanged(States.EnabledState response) {
        // With subtitles enabled, the layer grows by the script height, capped at the screen
        // height: 600 + 200 on a 1000-pixel screen gives 800. Disabling them returns the layer to
        // MINIMUM_HEIGHT.
        int scriptHeight = (int) getResources().getDimension(R.dimen.video_script_height);

        if (response.enabled) {
            ResizeAnimation.height(this,
                    Math.min(ScreenUtils.getHeight(getContext()), MINIMUM_HEIGHT + scriptHeight));
        } else {
            ResizeAnimation.height(this, MINIMUM_HEIGHT);
        }
    }
}
