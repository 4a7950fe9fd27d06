package com.taldaro.viewer.video.caption;

/**
 * A named caption style of a caption file.
 */
public class CaptionStyle {
    public String id;

    public CaptionStyle(String id) {
        this.id = id;
    }
}
