package com.taldaro.viewer.main.curl;

import android.content.Context;

import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.PagingHandler;

/**
 * Hands the curl view its pages through the paging messages: a turn starts paging (the layers are
 * cleared), sets the page number and loads the page, whose bitmap comes back to CurlView.update.
 */
public class CurlPageProvider {
    private final PagingHandler pagingHandler;

    public CurlPageProvider(Context context) {
        pagingHandler = PagingHandler.getInstance(context);
    }

    public int getPageCount() {
        return BookConfig.pages();
    }

    public void loadPage(int index) {
        pagingHandler.send(PagingHandler.UPDATE_PAGE_IMAGE, index);
    }

    public void turnTo(int index) {
        pagingHandler.send(PagingHandler.START_ANIMATION, index);
        pagingHandler.send(PagingHandler.UPDATE_PAGE_INFO, index);
        loadPage(index);
    }
}
