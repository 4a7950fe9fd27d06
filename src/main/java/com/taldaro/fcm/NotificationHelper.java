/*
 * Turns an FCM data map into a posted notification. PushMessageParser extracts the message text,
 * the argument string, a fragment type and an activity class name, using the lookup tables built
 * here. Those values become extras on a launch intent for a container activity addressed by class
 * name, and the intent is wrapped in a PendingIntent. The notification is built for the "notice"
 * channel, so on Android 8 and later createChannel must already have run for it to be shown.
 */
package com.taldaro.fcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.taldaro.media.BitmapUtils;
import com.taldaro.message.ChatRoomActivity;
import com.taldaro.mingle.detail.MingleDetailActivity;
import com.taldaro.travalloon.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class NotificationHelper {
    /**
     * Addressed by name string rather than a class reference, so the intent is built from a
     * ComponentName.
     */
    private static final String CONTAINER_ACTIVITY = "com.taldaro.container.ContainerActivity";
    private static final String CHANNEL_GROUP = "TRAVALLOON";

    @Retention(RetentionPolicy.SOURCE)
    public @interface NotificationChannelIds {
        /**
         * Must match the literal "notice" used in createChannel; change both together.
         */
        String NOTICE = "notice";
    }

    /**
     * Explicit component in this app's own package, so only that activity can receive the intent.
     */
    private static Intent createContainerIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(
                context.getPackageName(),
                CONTAINER_ACTIVITY
        ));
        return intent;
    }

    /**
     * Both lookup keys map to fragment type 2; PushMessageParser.parseFragment receives this
     * table.
     */
    private static HashMap<String, Integer> fragmentTypes() {
        HashMap<String, Integer> args = new HashMap<>();
        args.put("ASK_VIEW", 2);
        args.put("DM_VIEW", 2);
        return args;
    }

    /**
     * Maps the same lookup keys to full class names, which travel as the "activity" extra.
     */
    private static HashMap<String, String> activityClassNames() {
        HashMap<String, String> args = new HashMap<>();
        args.put("ASK_VIEW", MingleDetailActivity.class.getName());
        args.put("DM_VIEW", ChatRoomActivity.class.getName());
        return args;
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * TargetApi only silences lint; callers must call this on Android 8 or later only, because the
     * channel classes do not exist below that. Creating an existing channel again only updates its
     * name and description.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(Context context) {
        // Create NotificationChannelGroup
        NotificationChannelGroup channelGroup = new NotificationChannelGroup(
                CHANNEL_GROUP,
                CHANNEL_GROUP
        );
        // The group is created before the channel because the channel joins it through setGroup.
        getNotificationManager(context).createNotificationChannelGroup(channelGroup);

        // Create NotificationChannel
        NotificationChannel noticeChannel = new NotificationChannel(
                "notice",
                context.getString(R.string.notification_channel_notice_title),
                NotificationManager.IMPORTANCE_HIGH
        );
        noticeChannel.setDescription(context.getString(R.string.notification_channel_notice_description));
        noticeChannel.setLightColor(Color.GREEN);
        noticeChannel.setGroup(CHANNEL_GROUP);
        noticeChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager(context).createNotificationChannel(noticeChannel);
    }

    public static void sendFCM(Context context, Map<String, String> data) {
        // An empty map returns at once, and so does a missing message or argument string below, so
        // no notification is posted.
        if (data.isEmpty()) { return; }

        String message = PushMessageParser.parseMessage(context, data);
        String argument = PushMessageParser.parseArguments(data);
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(argument)) {
            return;
        }

        Intent containerIntent = createContainerIntent(context);
        containerIntent.putExtra("fragment", PushMessageParser.parseFragment(data, fragmentTypes()));
        containerIntent.putExtra("activity", PushMessageParser.parseActivity(data, activityClassNames()));
        containerIntent.putExtra("arguments", argument);
        containerIntent.putExtra("notification_id", PushMessageParser.parseNotificationId(data));

        // Millisecond time truncated to int; only distinctness matters, so that
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification's
        // PendingIntent.
        int requestId = (int) System.currentTimeMillis();

        PendingIntent intent = PendingIntent.getActivity(
            context,
            requestId,
            containerIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // The image URL comes from the argument string, not directly from the data map.
        Bitmap largeIcon = BitmapUtils.getBitmapFromUrl(
            context,
            PushMessageParser.parseImageUrl(argument)
        );

        NotificationCompat.Builder builder =
            new NotificationCompat.Builder(context, NotificationChannelIds.NOTICE);
        builder.setLargeIcon(largeIcon);
        builder.setColor(context.getResources().getColor(R.color.primary));
        builder.setSmallIcon(R.drawable.noti_small_icon);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setContentText(message);
        builder.setTicker(message);
        builder.setContentIntent(intent);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        // On Android 8 and later the channel's settings govern sound, vibration and lights instead
        // of these defaults.
        builder.setDefaults(Notification.DEFAULT_ALL);

        // Notification id is taken from the message data
        int id = Integer.parseInt(PushMessageParser.parseUniqueId(data));
        // The unique id parsed above must be numeric, or Integer.parseInt throws and nothing is
        // posted; posting with an id already shown replaces that notification.
        getNotificationManager(context).notify(id, builder.build());
    }
}
