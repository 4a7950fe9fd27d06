package com.taldaro.viewer.video.caption;

import java.io.Serializable;

/**
 * A named caption style of a caption file.
 */
public class CaptionStyle implements Serializable {
    public String id;

    public CaptionStyle(String id) {
        this.id = id;
    }
}
