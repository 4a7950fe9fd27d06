/*
 * Holds the adapter display state (answers revealed, sinked, risen, which quiz groups are shown)
 * that onDoubleTab carries over to a new adapter when the pages per view change. It also maps a
 * page index to the pager index of the new mode.
 */
package com.taldaro.viewer.main.slider;

import android.util.SparseBooleanArray;

import com.taldaro.util.MathUtils;
import com.taldaro.viewer.BookConfig;

public class SliderPreferences {

    public boolean revealAnswer, sinked, risen;
    public SparseBooleanArray showQuizGroup;
    public int lastQuizGroupType;

    public SliderPreferences(boolean revealAnswer, boolean sinked, boolean risen, SparseBooleanArray showQuizGroup, int lastQuizGroupType) {
        this.revealAnswer = revealAnswer;
        this.sinked = sinked;
        this.risen = risen;
        this.showQuizGroup = showQuizGroup;
        this.lastQuizGroupType = lastQuizGroupType;
    }

    /**
     * Given when changing PPV, renew page index. Requires previous position and ppv.
     */
    public int renewedPageIndex(int ppv, int index) {
        if (ppv == 2) {
            if (!BookConfig.FIRST_PAGE_POSITION) {
                // Without a leading first-page slot, odd pages move one spread on, e.g. index 5
                // gives 2 + 1 = 3. With the slot, index 5 gives 2.
                index = index / ppv + index % ppv;
            } else {
                index /= ppv;
            }
        }
        // The result is passed through MathUtils.range with the bounds 0 and BookConfig.PAGES - 1.
        // For one page per view the index is passed through unchanged.
        return MathUtils.range(0, index, BookConfig.PAGES - 1);
    }
}
