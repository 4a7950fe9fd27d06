/*
 * Shrinks a title's font size to 82% when its longest line is 13 characters or more.
 */
package com.taldaro.watch.ui;

import android.text.TextUtils;

public class TextSizeUtils {

    private static final int TEXT_LINES_THRESHOLD = 13;

    /**
     * Null or empty text gives 0, so it keeps the full size; lines are split on newlines.
     */
    private static int maxLineLength(String text) {
        int max = 0;
        if (!TextUtils.isEmpty(text)) {
            String[] lines = text.split("\n");
            for (String line : lines) {
                max = (max < line.length()) ? line.length() : max;
            }
        }
        return max;
    }

    public static int getAdaptiveFontSize(String title, int textSize) {
        // A base of 40px with a 15-character line gives 40 * 82 / 100 = 32px.
        return (maxLineLength(title) >= TEXT_LINES_THRESHOLD) ? (textSize * 82 / 100) : textSize;
    }

}
