package com.taldaro.viewer.data;

import android.content.Context;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.video.CaptionStore;

import java.io.File;
import java.util.ArrayList;

import lib.xmlparser.LObject;

/**
 * Opens the media a hotspot names. Paths in content.xml are relative to the book, so they are made
 * absolute here. Mode 1 is the focus view, whose screen listens to the FileState, VideoState and
 * ImageState events; any other mode is the page view (audio bar, supplement layer).
 */
public class MediaPlayback {
    public static final int MODE_FOCUS = 1;
    /** Video types the video panel plays: a file of the book, or a stream. */
    public static final int VIDEO_FILE = 103;
    public static final int VIDEO_URL = 104;

    public static String getAudioPath(String path) {
        return ContentImages.toLocalPath(ContentImages.RESOURCE_BASE + path);
    }

    /** Target directory of an unpacked HTML widget, ending with a separator. */
    public static String getWidgetDirectory(String dir) {
        return ContentImages.RESOURCE_BASE + "widget" + File.separator + dir + File.separator;
    }

    public static void playAudio(Context context, String path, ArrayList<LObject> files,
                                 ArrayList<CaptionStore> subtitles, int mode) {
        String audioPath = getAudioPath(path);
        if (mode == MODE_FOCUS) {
            EventBus.post(new States.FileState(audioPath, true, files, subtitles));
        } else {
            EventBus.post(new States.OpenFileState(audioPath, true, files, subtitles));
        }
    }

    public static void playAudio(Context context, String path, boolean open) {
        EventBus.post(new States.OpenFileState(getAudioPath(path), open));
    }

    public static void playVideo(Context context, String path, int mode) {
        playVideo(context, path, null, mode);
    }

    public static void playVideo(Context context, String path, ArrayList<CaptionStore> subtitles, int mode) {
        postVideo(getAudioPath(path), subtitles, VIDEO_FILE, mode);
    }

    public static void streamVideo(String url, int mode) {
        postVideo(url, null, VIDEO_URL, mode);
    }

    public static void showImage(Context context, String appearance, ArrayList<LObject> files, int mode) {
        ArrayList<String> paths = new ArrayList<>();
        if (files != null) {
            for (LObject file : files) {
                if (file.getValue("Path") != null) {
                    paths.add(getAudioPath(file.getValue("Path")));
                }
            }
        }
        if (paths.isEmpty()) {
            return;
        }
        String[] images = paths.toArray(new String[0]);
        if (mode == MODE_FOCUS) {
            EventBus.post(new States.ImageState(images));
        } else {
            EventBus.post(new States.ImageSet(images, true));
        }
    }

    private static void postVideo(String path, ArrayList<CaptionStore> subtitles, int type, int mode) {
        if (mode == MODE_FOCUS) {
            EventBus.post(new States.VideoState(path, subtitles, type));
        } else {
            EventBus.post(new States.VideoRequest(path, subtitles, type));
        }
    }
}
