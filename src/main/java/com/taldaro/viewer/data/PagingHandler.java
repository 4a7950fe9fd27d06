/*
 * Routes paging events on the thread that first creates the handler, since the no-argument Handler
 * constructor binds to that thread's Looper. START_ANIMATION cancels a running load and marks
 * paging in progress. UPDATE_PAGE_IMAGE tells listeners to refresh layers and starts a
 * PageLoadTask, which calls PageManager.loadPage in the background and hands the bitmap to image
 * listeners. UPDATE_PAGE_INFO stores the page number in PageManager and notifies listeners. Each
 * message carries the page in arg1, as send and sendDelayed set it.
 */
package com.taldaro.viewer.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.taldaro.viewer.BookConfig;

import java.util.ArrayList;

/**
 * << 핸들러 클래스>>
 *
 */
public class PagingHandler extends Handler {
    public interface OnImageLoadListener {
        void onLoadImageDone(int page, Bitmap image);
    }

    public interface OnPageEventListener {
        void onStartPaging();

        void onUpdatePageInfo(int page);

        void onUpdatePageLayers(int page);
    }

    private static PagingHandler instance;
    public static final int START_ANIMATION = 1500;
    public static final int UPDATE_PAGE_INFO = 2000;
    public static final int UPDATE_PAGE_IMAGE = 2001;

    private ArrayList<OnImageLoadListener> imageLoadListeners;
    private ArrayList<OnPageEventListener> pageEventListeners;
    private PageLoadTask loadTask;
    private PageManager pageManager;
    /**
     * Set by START_ANIMATION and cleared when a load starts; a task that finishes while it is true
     * drops its result.
     */
    private boolean pagingInProgress = false;

    private PagingHandler(Context context) {
        pageManager = PageManager.getInstance(context);
        pageEventListeners = new ArrayList<>();
        imageLoadListeners = new ArrayList<>();
    }

    /**
     * The context is used only when the instance is first built.
     */
    public static PagingHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (PagingHandler.class) {
                instance = new PagingHandler(context);
            }
        }
        return instance;
    }

    public void addOnImageLoadListener(OnImageLoadListener listener) {
        if (imageLoadListeners != null && listener != null) {
            imageLoadListeners.add(listener);
        }
    }

    public void addOnPageEventListener(OnPageEventListener listener) {
        if (pageEventListeners != null && listener != null) {
            pageEventListeners.add(listener);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        int page = msg.arg1;

        switch (msg.what) {
            case START_ANIMATION://페이징시작
                // A cancelled AsyncTask skips onPostExecute, so the old page's bitmap never
                // reaches listeners.
                if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    loadTask.cancel(true);
                }
                pagingInProgress = true;
                if (pageEventListeners != null) {
                    for (OnPageEventListener listener : pageEventListeners) {
                        listener.onStartPaging();
                    }
                }
                break;
            case UPDATE_PAGE_IMAGE://페이지 업데이트
                // Pages at or beyond BookConfig.PAGES are ignored.
                if (page < BookConfig.PAGES) {
                    if (pageEventListeners != null) {
                        for (OnPageEventListener listener : pageEventListeners) {
                            listener.onUpdatePageLayers(page);
                        }
                    }
                    loadTask = new PageLoadTask();
                    loadTask.execute(page);
                    // Cleared right after execute, so only a START_ANIMATION arriving before the
                    // task finishes suppresses its delivery.
                    pagingInProgress = false;
                }
                break;
            case UPDATE_PAGE_INFO:
                pageManager.setPageNumber(page);

                if (pageEventListeners != null) {
                    for (OnPageEventListener listener : pageEventListeners) {
                        listener.onUpdatePageInfo(page);
                    }
                }
                break;
        }
    }

    //릴리즈
    public void release() {
        // The listener lists become null, so later add and remove calls do nothing and a finishing
        // task delivers nothing. Pending messages are removed, and the next getInstance builds a
        // new handler.
        if (pageEventListeners != null) {
            pageEventListeners.clear();
            pageEventListeners = null;
        }

        if (imageLoadListeners != null) {
            imageLoadListeners.clear();
            imageLoadListeners = null;
        }

        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (instance != null) {
            instance.removeCallbacksAndMessages(null);
            instance = null;
        }
    }

    public void removeOnImageLoadListener(OnImageLoadListener listener) {
        if (imageLoadListeners != null && listener != null) {
            imageLoadListeners.remove(listener);
        }
    }

    public void removeOnPageEventListener(OnPageEventListener listener) {
        if (pageEventListeners != null && listener != null) {
            pageEventListeners.remove(listener);
        }
    }

    public void send(int what, int param) {
        // param travels as arg1, which handleMessage reads as the page number.
        sendMessage(obtainMessage(what, param, 0));
    }

    public void sendDelayed(int what, int param, int delay) {
        // delay is in milliseconds.
        sendMessageDelayed(obtainMessage(what, param, 0), delay);
    }

    //viewpage 의 pageBitmap 가져옴
    private class PageLoadTask extends AsyncTask<Integer, Void, Void> {
        private Bitmap bitmap;
        private int page;

        @Override
        protected Void doInBackground(Integer... pages) {
            // Runs on a background thread; page and bitmap are kept in fields for onPostExecute,
            // which AsyncTask runs on the main thread.
            page = pages[0];
            bitmap = pageManager.loadPage(page);
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            // Delivers only when the listener list still exists and no new page turn has begun
            // since the load started.
            if (imageLoadListeners != null && !pagingInProgress) {
                for (OnImageLoadListener listener : imageLoadListeners) {
                    listener.onLoadImageDone(page, bitmap);
                }
            }
        }
    }
}
