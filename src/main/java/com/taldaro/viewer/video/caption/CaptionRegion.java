package com.taldaro.viewer.video.caption;

import java.io.Serializable;

/**
 * A named screen region a caption is shown in.
 */
public class CaptionRegion implements Serializable {
    public String id;

    public CaptionRegion(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
