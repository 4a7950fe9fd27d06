/*
 * Hands intents to JobIntentService as background work, always under the fixed job id 1000, so
 * every intent enqueued through enqueueWork joins the same job queue.
 */
package com.taldaro.fcm;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public class FcmNotificationJobService extends JobIntentService {
    static final int JOB_ID = 1000;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, FcmNotificationJobService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
