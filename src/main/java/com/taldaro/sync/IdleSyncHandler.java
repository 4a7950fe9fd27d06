/*
 * Runs a heartbeat every 30 seconds on this handler's looper. Once the user has been idle for more
 * than two minutes, it stores the current page for the configured book and starts an asynchronous
 * cloud sync. register starts the heartbeat, onUserInteraction restarts the idle clock and re-arms
 * the sync, and unregister drops pending heartbeats.
 */
package com.taldaro.sync;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.taldaro.db.LastPageDb;
import com.taldaro.user.UserPrefs;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.PageManager;

public class IdleSyncHandler extends Handler {

    private static final int HEARTBEAT_INTERVAL_MS = 30 * 1000;
    private static final int IDLE_TIMEOUT_MS = 120 * 1000;

    private Context context;
    private long lastInteractionTime = -1;
    private boolean registered = false;
    private boolean synced = false;
    private boolean syncEnabled = false;

    public IdleSyncHandler(Context context) {
        this.context = context;
        this.syncEnabled = context.getResources().getBoolean(R.bool.sync_user_data_enable);
    }

    @Override
    public void handleMessage(Message msg) {
        // synced stays true until the next interaction, so one idle spell triggers one sync. With
        // the last touch at registration, the 120 s heartbeat fails the strict comparison and the
        // 150 s one syncs.
        if (syncEnabled && !synced && System.currentTimeMillis() - lastInteractionTime > IDLE_TIMEOUT_MS) {
            int page = PageManager.getInstance(context).getPageNumber();
            String userId = UserPrefs.get(context);
            LastPageDb.getInstance(context).set(BookConfig.BOOK_CODE, page);
            SyncManager.syncCloud(context, userId, BookConfig.BOOK_CODE, true);
            synced = true;
        }
        // Rescheduling is unconditional, so the loop keeps going until unregister removes the
        // pending message.
        sendMessageDelayed(Message.obtain(), HEARTBEAT_INTERVAL_MS);
    }

    public void onUserInteraction() {
        lastInteractionTime = System.currentTimeMillis();
        synced = false;
    }

    public void register() {
        // The registered flag stops repeated calls from starting a second heartbeat chain.
        if (!syncEnabled || registered)
            return;
        registered = true;
        lastInteractionTime = System.currentTimeMillis();
        sendMessageDelayed(Message.obtain(), HEARTBEAT_INTERVAL_MS);
    }

    public void unregister() {
        registered = false;
        removeCallbacksAndMessages(null);
    }
}
