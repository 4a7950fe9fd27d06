/*
 * Records a scroll to apply later. set stores the page and offset and raises need, and setScroller
 * names the target view. scrollTo posts scrollBy on that view, then clears scroller, need and
 * page, while post runs any task after 48 ms.
 */
package com.taldaro.viewer.main.slider;

import android.os.Handler;

import com.taldaro.view.LockableScrollView;

public class PendingScroll {
    private static final int POST_DELAY = 48;

    public int y = -1;
    public int page = -1;
    public boolean need = false;

    public LockableScrollView scroller = null;

    public boolean isEnabled() {
        return need;
    }

    public void post(Runnable task) {
        new Handler().postDelayed(task, POST_DELAY);
    }

    public void scrollTo() {
        if(scroller == null) return;
        scroller.post(() -> {
            scroller.scrollBy(0, y);
            scroller = null;
            need = false;
            page = -1;
        });
    }

    public void set(int page, int offset) {
        this.need = true;
        this.page = page;
        this.y = offset;
    }

    public void setScroller(LockableScrollView scroller) {
        this.scroller = scroller;
    }
}
