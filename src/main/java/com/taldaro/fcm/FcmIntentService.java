package com.taldaro.fcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taldaro.media.InputValidator;
import com.taldaro.user.UserPrefs;

/**
 * Implement the process of acquiring FCM messages and making Notification objects.
 */
public class FcmIntentService extends FirebaseMessagingService {
    /**
     * Drops the message when no user id is stored or the user is only browsing, so signed-out
     * users never see these notifications.
     */
    private void forwardMessage(RemoteMessage message, Context context) {
        if (TextUtils.isEmpty(UserPrefs.get(FcmIntentService.this))
                || InputValidator.isBrowsingUser(FcmIntentService.this)) {
            return;
        }

        NotificationHelper.sendFCM(context, message.getData());
    }

    /**
     * Override onMessageReceived.
     *
     * @param message FCM type message.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Firebase calls this on a background thread, not the main thread.
        forwardMessage(message, this);
    }
}
