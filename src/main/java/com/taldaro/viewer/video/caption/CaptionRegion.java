package com.taldaro.viewer.video.caption;

/**
 * A named screen region a caption is shown in.
 */
public class CaptionRegion {
    public String id;

    public CaptionRegion(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
