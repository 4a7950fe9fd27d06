/*
 * Turns a page's link data into tappable StickyMemo hotspots and runs the action each link's
 * element name selects. Actions include opening web or phone links, playing video or audio with
 * optional subtitles, showing images, jumping to a page, unpacking and opening widgets, launching
 * games, and posting pen-link events. Either updateLayer overload builds the hotspots, using page
 * coordinates or a focus area's coordinate base. Each overload also sets playerMode, which every
 * media call made afterwards passes along. Audio links that carry a group are highlighted together
 * by touch handling and do not use a click listener.
 */
package com.taldaro.viewer.layer;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.taldaro.event.EventBus;
import com.taldaro.util.ShareUtils;
import com.taldaro.util.UnpackTask;
import com.taldaro.device.NetworkUtils;
import com.taldaro.viewer.PageLayout;
import com.taldaro.viewer.data.BookPageData;
import com.taldaro.viewer.data.ContentImages;
import com.taldaro.viewer.data.MediaPlayback;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.focus.FocusArea;
import com.taldaro.viewer.video.CaptionStore;
import com.taldaro.viewer.widget.GameRuntimeActivity;
import com.taldaro.viewer.widget.WidgetActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import lib.xmlparser.LObject;

public class LinkLayer extends PageLayer {
    // view mode handed to the media players: 2 for page view, 1 for focus view
    private int playerMode = 2;

    public LinkLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When the enable_web_link resource is false, no intent is started and only a UrlRequest event
     * is posted. When it is true, a "tel:" prefix in any letter case dials and everything else,
     * including a null url, goes to ShareUtils.web.
     */
    private void openUrl(String url) {
        Resources resources = getContext().getResources();
        boolean enableWebLink = resources.getBoolean(R.bool.enable_web_link);

        if (enableWebLink) {
            if (url != null && url.toLowerCase(Locale.US).startsWith("tel:")) {
                ShareUtils.call(getContext(), url);
            } else {
                ShareUtils.web(getContext(), url);
            }
        } else {
            EventBus.post(new States.UrlRequest(url));
        }
    }

    private void playVideoFile(String path) {
        MediaPlayback.playVideo(getContext(), path, playerMode);
    }

    /**
     * A "file" child wins over a "url" child. Local files play with subtitles only when
     * readSubtitles finds at least one, and a url child's text is streamed.
     */
    private void handleLinkObject(LObject linkObj) {
        if (linkObj != null) {
            if (linkObj.getChildObject("file") != null) {
                String filepath = linkObj.getChildObject("file").getValue("Path");
                if (filepath != null) {
                    ArrayList<CaptionStore> subtitles = readSubtitles(linkObj);
                    if (subtitles.size() == 0) {
                        playVideoFile(filepath);
                    } else {
                        playVideoWithSubtitles(filepath, subtitles);
                    }
                }
            } else if (linkObj.getChildObject("url") != null) {
                String url = linkObj.getChildObject("url").value;
                if (url != null) {
                    streamVideoUrl(url);
                }
            }
        }
    }

    /**
     * Needs both a file Path and a "dir" attribute, and does nothing otherwise. If the widget
     * directory is already unpacked it opens at once. If not, the archive under RESOURCE_BASE is
     * unpacked first and the widget opens at the returned destination only on success, so a failed
     * unpack gives no feedback.
     */
    private void openWidgetLink(LObject link) {
        LObject obj_file = link.getChildObject("file");
        if (obj_file != null && obj_file.getValue("Path") != null) {
            if (link.getValue("dir") != null) {
                final String filename = ContentImages.RESOURCE_BASE + obj_file.getValue("Path");
                final String path = MediaPlayback.getWidgetDirectory(link.getValue("dir"));
                final String index = obj_file.getValue("Index");

                if (UnpackTask.isUnpacked(path)) {
                    openWidgetActivity(path, index);
                } else {
                    new UnpackTask(getContext(), filename, path, true,
                            (success, destination) -> {
                        if (success) {
                            openWidgetActivity(destination, index);
                        }
                    }).execute();
                }
            }
        }
    }

    @Override
    public void updateLayer(int startPage) {
        if (getPageNumber() != startPage || isCleared()) {
            super.updateLayer(startPage);
            addLinks(BookPageData.getLinkData(startPage), new QuizRect.PageTransform(PageLayout.RATIO));
        }
        // Set even when nothing is rebuilt, so media opened after returning from a focus view uses
        // page mode again.
        playerMode = 2;
    }

    private void openPenLink(LObject link) {
        if (PageManager.getInstance(getContext()).isOnePagePerView()) {
            EventBus.post(new States.PenLinkOpen());
        }
    }

    /**
     * Every link object gets a StickyMemo, clickable or not. A non-numeric "group" throws before
     * addView, so that hotspot is dropped entirely. An audio link with a group gets touch dimming
     * in place of a click listener.
     */
    private void addLinks(ArrayList<LObject> links, QuizRect.PageTransform pageTransform) {
        if (links != null) {
            for (int i = 0, size = links.size(); i < size; i++) {
                LObject obj = links.get(i);
                try {
                    StickyMemo link = new StickyMemo(getContext(), null);
                    link.setData(obj, getPageNumber(), pageTransform);
                    if (link.isClickable()) {
                        if ("audio".equals(obj.name) && !TextUtils.isEmpty(obj.getValue("group"))) {
                            setupTouchDimming(link, Integer.parseInt(obj.getValue("group")));
                        } else {
                            setClickHandler(link);
                        }
                    }
                    addView(link);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Filters the link data to the focus area and positions it with the focus area's coordinate
     * base, not PageLayout.RATIO.
     */
    public void updateLayer(int startPage, FocusArea focusArea) {
        if (getPageNumber() != startPage || isCleared()) {
            super.updateLayer(startPage);
            addLinks(BookPageData.getLinkData(startPage, focusArea), focusArea.getCoordBase());
        }
        playerMode = 1;
    }

    private void playVideoWithSubtitles(String path, ArrayList<CaptionStore> subtitles) {
        MediaPlayback.playVideo(getContext(), path, subtitles, playerMode);
    }

    private void openGameLink(LObject link) {
        if (link != null && link.getValue("content_id") != null) {
            openGameActivity(link.getValue("content_id"));
        }
    }

    private void setClickHandler(View view) {
        // The view's tag must hold the link's LObject. Element names not listed here are ignored.
        view.setOnClickListener(clickedView -> {
            LObject obj = (LObject) clickedView.getTag();
            switch (obj.name) {
                case "widget":
                    openWidgetLink(obj);
                    break;
                case "web":
                case "map":
                    openUrl(obj.value);
                    break;
                case "pagelink":
                    // "Index" is one-based and is lowered by one, so Index "5" requests page 4.
                    goToPage(Integer.parseInt(obj.getValue("Index")) - 1);
                    break;
                case "video":
                    handleLinkObject(obj);
                    break;
                case "image":
                    showImageLink(obj.getValue("Appearance"), obj.getChildArray("file"));
                    break;
                case "audio":
                    playAudioLink(clickedView, obj);
                    break;
                case "game":
                    openGameLink(obj);
                    break;
                case "pen":
                    openPenLink(obj);
                    break;
            }
        });
    }

    private void streamVideoUrl(String url) {
        if (NetworkUtils.isConnected(getContext())) {
            MediaPlayback.streamVideo(url, playerMode);
        } else {
            Toast.makeText(getContext(), R.string.video_require_network, Toast.LENGTH_LONG).show();
        }
    }

    private void goToPage(int newPage) {
        // Lowered by one like the target, so Index 5 tapped on page 3 posts PageJump(4, 2).
        int oldPage = getPageNumber() - 1;
        EventBus.post(new States.PageJump(newPage, oldPage));
    }

    private void showImageLink(String desc, ArrayList<LObject> files) {
        MediaPlayback.showImage(getContext(), desc, files, playerMode);
    }

    /**
     * Empty-path entries are dropped before the first remaining file is played, and the whole
     * filtered list is passed along with the subtitles. Dimming is stopped only when at least one
     * file remains.
     */
    private void playAudioLink(View hotspotView, LObject audioLink) {
        ArrayList<LObject> files = removeEmptyPaths(audioLink.getChildArray("file"));
        if (files != null && files.size() > 0) {
            LObject file = files.get(0);
            if (file != null && file.getValue("Path") != null) {
                MediaPlayback.playAudio(getContext(), file.getValue("Path"),
                        files, readSubtitles(audioLink), playerMode);
            }
            if (hotspotView instanceof StickyMemo) {
                ((StickyMemo) hotspotView).stopDimming();
            }
        }
    }

    private void openWidgetActivity(String htmlPath, String htmlIndex) {
        Intent intent = new Intent(getContext(), WidgetActivity.class);
        intent.putExtra("path", htmlPath);
        intent.putExtra("index", htmlIndex);
        getContext().startActivity(intent);
    }

    private void openGameActivity(String content_id) {
        Intent intent = new Intent(getContext(), GameRuntimeActivity.class);
        intent.putExtra("content_id", content_id);
        getContext().startActivity(intent);
    }

    /**
     * Giving the hotspot the group number as its view id lets setChildPressed highlight every
     * hotspot of that group together.
     */
    private void setupTouchDimming(View view, final int viewId) {
        view.setId(viewId);
        view.setOnTouchListener(new OnTouchListener() {
            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Bounds are stored in parent coordinates on ACTION_DOWN, and MOVE and UP
                        // rely on this rect having been set.
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        setChildPressed(viewId, true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Touch coordinates are relative to the view, so the view's left and top
                        // are added to compare them with the stored bounds. Sliding out removes
                        // the highlight without playing.
                        if (!rect.contains(v.getLeft() + (int) ev.getX(), v.getTop() + (int) ev.getY())) {
                            setChildPressed(viewId, false);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        setChildPressed(viewId, false);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Audio starts only when the finger lifts inside the original bounds. The
                        // highlight is cleared either way.
                        if (rect.contains(v.getLeft() + (int) ev.getX(), v.getTop() + (int) ev.getY())) {
                            playAudioLink(v, (LObject) v.getTag());
                        }
                        setChildPressed(viewId, false);
                        break;
                }
                // Returning false leaves the touch unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * Sets the pressed state on every child with the id, which covers all hotspots sharing one
     * audio group.
     */
    private void setChildPressed(int viewId, boolean pressed) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == viewId) {
                getChildAt(i).setPressed(pressed);
            }
        }
    }

    /**
     * Removes entries whose Path is null or empty and returns the same list, and a null list is
     * returned as null.
     */
    private ArrayList<LObject> removeEmptyPaths(ArrayList<LObject> files) {
        if (files != null) {
            for (Iterator<LObject> iter = files.iterator(); iter != null && iter.hasNext(); ) {
                if (TextUtils.isEmpty(iter.next().getValue("Path"))) {
                    iter.remove();
                }
            }
        }
        return files;
    }

    /**
     * Never returns null. A link without "subtitle" children yields an empty list, which
     * handleLinkObject uses to choose the plain player.
     */
    private ArrayList<CaptionStore> readSubtitles(LObject link) {
        ArrayList<CaptionStore> subtitles = new ArrayList<>();
        ArrayList<LObject> subtitlesFile = link.getChildArray("subtitle");
        if (subtitlesFile != null) {
            for (LObject obj : subtitlesFile) {
                subtitles.add(new CaptionStore(obj));
            }
        }
        return subtitles;

    }
}
