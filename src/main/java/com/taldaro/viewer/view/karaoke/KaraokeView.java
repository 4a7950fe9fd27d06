/*
 * Shows timed captions as a flowing block of text inside a scroll view, highlights the caption for
 * the current playback time and scrolls to it. Captions arrive through setCaptions or setScripts.
 * printCaptions then builds one TextView per caption and stores it in that caption's view field.
 * updateCaption depends on that field, so it skips captions that have not been printed.
 * currentCaption and highlightTop carry the last highlight from one call to the next, and the
 * scroller and flow layout are only set once onFinishInflate has run.
 */
package com.taldaro.viewer.view.karaoke;


import com.taldaro.travalloon.R;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldaro.util.MathUtils;
import com.taldaro.view.FlowLayout;
import com.taldaro.viewer.data.ContentImages;
import com.taldaro.viewer.video.CaptionStore;
import com.taldaro.viewer.video.caption.Caption;

import java.util.ArrayList;

public class KaraokeView extends FrameLayout {

    /**
     * Smallest change, in pixels, between the last and the new highlighted caption tops that
     * allows a scroll. For example, tops 100 and 110 differ by 10, so no scroll happens even if
     * the new caption is off screen.
     */
    private final static int SCROLL_THRESHOLD = 15;

    private ArrayList<Caption> captions;
    private ScrollView scrollView;
    private FlowLayout flowLayout;
    private ObjectAnimator scrollAnimator;
    private Caption currentCaption;
    /**
     * Top of the last highlighted caption view; it starts at 0, so the first highlight is measured
     * against the start of the script.
     */
    private int highlightTop = 0;

    public KaraokeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A caption that is only partly shown counts as not visible. For example, with scrollY 200 and
     * height 400, only views with top at least 200 and bottom at most 600 pass.
     */
    private boolean isViewVisible(TextView v) {
        int top = scrollView.getScrollY();
        int bottom = top + scrollView.getHeight();
        return (v.getTop() >= top && v.getBottom() <= bottom);
    }

    public ArrayList<Caption> getCaptions() {
        return captions;
    }

    public int getScriptScrollY() {
        return scrollView.getScrollY();
    }

    public boolean hasCaptions() {
        return (captions != null && captions.size() > 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check covers a detach that happens before onFinishInflate has set the field.
        if (flowLayout != null) {
            flowLayout.removeAllViews();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        super.setSaveEnabled(true);

        scrollView = (ScrollView) findViewById(R.id.script_scroller);
        scrollView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        scrollView.setSmoothScrollingEnabled(true);
        // setNestedScrollingEnabled exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scrollView.setNestedScrollingEnabled(false);
        }

        flowLayout = (FlowLayout) findViewById(R.id.script_flow);
    }

    /**
     * When there are no captions, nothing is cleared, so any list already rendered stays on
     * screen.
     */
    public void printCaptions(final KaraokeCallbacks.CaptionSelectListener listener) {
        if (hasCaptions()) {
            renderCaptions(captions, listener);
        }
    }

    public void setCaptions(ArrayList<Caption> captions) {
        this.captions = captions;
    }

    public void setScriptScrollY(int y) {
        scrollView.smoothScrollTo(0, y);
    }

    /**
     * Only the first store is read, and its path is joined to the subtitle base. Scrolling back to
     * 0 starts a new script at the top. With no stores, the captions are cleared and the whole
     * view is hidden.
     */
    public void setScripts(ArrayList<CaptionStore> captionStores) {
        boolean hasCaptions = (captionStores != null && captionStores.size() > 0);
        if (hasCaptions) {
            this.captions = CaptionStore.getKaraoke(ContentImages.SUBTITLE_BASE + captionStores.get(0).path);
            scrollView.smoothScrollTo(0, 0);
        } else {
            this.captions = null;
            setVisibility(GONE);
        }
    }

    /**
     * When no caption matches the time, or it has no view yet, the old highlight has already been
     * removed while currentCaption and highlightTop stay as they were.
     */
    public void updateCaption(final long time) {
        if (currentCaption != null && currentCaption.view != null) {
            currentCaption.removeHighlight();
        }

        Caption caption = CaptionStore.getTimedText(captions, time);
        if (caption == null || caption.view == null) return;

        caption.setHighlight();

        // Captions on the same row share a top, so diff is 0 and moving between them never
        // scrolls. A jump from top 40 to top 400 gives 360, which scrolls if the caption is not
        // fully shown.
        int diff = MathUtils.absDiff(highlightTop, caption.view.getTop());
        if (diff > SCROLL_THRESHOLD && !isViewVisible(caption.view)) {
            // Cancelling a running animation keeps two animators from driving scrollY at the same
            // time.
            if (scrollAnimator != null && scrollAnimator.isRunning()) {
                scrollAnimator.cancel();
            }

            // Animates the scroller's scrollY property so the caption's top lines up with the top
            // of the viewport.
            scrollAnimator = ObjectAnimator.ofInt(scrollView, "scrollY", caption.view.getTop());
            scrollAnimator.setDuration(320);
            scrollAnimator.start();
        }

        currentCaption = caption;
        highlightTop = caption.view.getTop();
    }

    /**
     * Each caption's start time in milliseconds is kept as the view's tag, so the click handler
     * can report it without looking up the caption. The content is parsed as HTML.
     */
    private void renderCaptions(ArrayList<Caption> caption, final KaraokeCallbacks.CaptionSelectListener listener) {
        float size = getResources().getDimension(R.dimen.video_script_font_size);
        float padding = getResources().getDimension(R.dimen.video_script_line_spacing);

        int color = Color.parseColor("#222222");  // dark gray

        flowLayout.removeAllViews();
        flowLayout.setRowSpacing(2);

        for (Caption item : caption) {
            TextView t = new TextView(getContext());
            t.setTag( item.start.getMseconds() );

            t.setTextColor(color);
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            t.setIncludeFontPadding(false);
            t.setLineSpacing(padding, 1);

            t.setText(Html.fromHtml(item.content));
            t.setBackgroundResource(R.drawable.script_caption_background);
            t.setOnClickListener(v -> {
                // The listener is called only when the tag is an Integer, so a tag of any other
                // type makes the click do nothing.
                if (v != null && v.getTag() != null && v.getTag() instanceof Integer) {
                    final int msec = (int) v.getTag();
                    if (listener != null) {
                        listener.onSelected(msec);
                    }
                }
            });
            t.setPadding(0, (int) padding, 0, 0);

            flowLayout.addView(t);
            // updateCaption uses this back-reference to highlight the caption and find its
            // position.
            item.view = t;

            if (item.type == 1)
                addLineBreak();
        }
    }

    /**
     * Adds an empty child as wide as its parent to the flow; renderCaptions adds one after every
     * caption of type 1.
     */
    private void addLineBreak() {
        View line = new View(getContext());
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        line.setLayoutParams(param);
        flowLayout.addView(line);
    }

}
