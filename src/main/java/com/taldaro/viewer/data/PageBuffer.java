/*
 * Pairs a page bitmap with its page number, which starts at -1.
 */
package com.taldaro.viewer.data;

import android.graphics.Bitmap;

/**
 * 페이지 버퍼
 */
public class PageBuffer {
    public Bitmap img;
    public int page = -1;
}
