/*
 * Gets a Firebase instance-id token and registers it with the server through UserApi, but only
 * when Google Play Services are available and the user is not a browsing user; otherwise a
 * recoverable-error dialog may be shown instead. The token fetch and both server calls are
 * asynchronous, so results arrive in callbacks. Before a new token is registered, any previously
 * stored device id is unregistered for the previously stored user id. A non-empty registration
 * response is parsed into notification settings, which are copied into NotificationPreferences,
 * and the token is then saved as the current device id.
 */
package com.taldaro.fcm;

import static com.taldaro.fcm.NotificationPreferences.BEFORE_DEVICE_ID;
import static com.taldaro.fcm.NotificationPreferences.DIRECT_MESSAGE;
import static com.taldaro.fcm.NotificationPreferences.MINGLE_COMMENT_MENTION;
import static com.taldaro.fcm.NotificationPreferences.MINGLE_POST_MENTION;
import static com.taldaro.fcm.NotificationPreferences.MYANSWER_LIKE;
import static com.taldaro.fcm.NotificationPreferences.MYANSWER_OTHERANSWERS;
import static com.taldaro.fcm.NotificationPreferences.MYBOOKMARK_ANSWER;
import static com.taldaro.fcm.NotificationPreferences.MYQUESTION_ANSWER;
import static com.taldaro.fcm.NotificationPreferences.MYQUESTION_LIKE;
import static com.taldaro.fcm.NotificationPreferences.MYTAG_QUESTION;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.NotificationParser;
import com.taldaro.api.UserApi;
import com.taldaro.media.InputValidator;
import com.taldaro.device.NetworkUtils;
import com.taldaro.user.UserPrefs;
import com.taldaro.travalloon.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initiate instanceId service and register device id.
 */
public class FcmRegistration {
    /**
     * Request code handed to the Play Services error dialog for the resolution it launches.
     */
    private static final int PLAY_SERVICES_REQUEST_CODE = 9000;

    /**
     * Only ConnectionResult.SUCCESS counts as available; any other status, including one that an
     * update could resolve, returns false.
     */
    public static boolean isPlayServicesAvailable(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    /**
     * Browsing users are skipped entirely; when Play Services are missing, the dialog is shown
     * with a null listener, so cancelling it does nothing further.
     */
    public static void refreshDeviceId(Activity activity) {
        if (isPlayServicesAvailable(activity)) {
            if (!InputValidator.isBrowsingUser(activity)) {
                registerTokenInBackground(activity);
            }
        } else {
            updatePlayServicesDialog(activity, null);
        }
    }

    /**
     * The listener runs later, after the token fetch completes; a failed task, a null result or an
     * empty token is dropped silently, with no registration and no retry.
     */
    public static void registerTokenInBackground(Context context) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(
                task -> {
                    if (task.isSuccessful() && task.getResult() != null) {
                        String token = task.getResult().getToken();
                        if (!TextUtils.isEmpty(token)) {
                            registerToken(context, token);
                        }
                    }
        });
    }

    /**
     * Copies nine settings from the JSON into NotificationPreferences, each stored under the same
     * key it is read from. getString throws JSONException on a missing key, which ends the copy at
     * that point: settings read earlier stay saved and later ones are left unchanged. For example,
     * if DIRECT_MESSAGE is absent, the first six are written and the two mingle mention settings
     * are not.
     */
    public static void setGcmManager(Context mContext, JSONObject json) {
        String k;
        String v;
        try {
            k = MYQUESTION_ANSWER;
            v = json.getString(MYQUESTION_ANSWER);
            NotificationPreferences.set(mContext, k, v);

            k = MYQUESTION_LIKE;
            v = json.getString(MYQUESTION_LIKE);
            NotificationPreferences.set(mContext, k, v);

            k = MYANSWER_LIKE;
            v = json.getString(MYANSWER_LIKE);
            NotificationPreferences.set(mContext, k, v);

            k = MYBOOKMARK_ANSWER;
            v = json.getString(MYBOOKMARK_ANSWER);
            NotificationPreferences.set(mContext, k, v);

            k = MYTAG_QUESTION;
            v = json.getString(MYTAG_QUESTION);
            NotificationPreferences.set(mContext, k, v);

            k = MYANSWER_OTHERANSWERS;
            v = json.getString(MYANSWER_OTHERANSWERS);
            NotificationPreferences.set(mContext, k, v);

            k = DIRECT_MESSAGE;
            v = json.getString(DIRECT_MESSAGE);
            NotificationPreferences.set(mContext, k, v);

            k = MINGLE_POST_MENTION;
            v = json.getString(MINGLE_POST_MENTION);
            NotificationPreferences.set(mContext, k, v);

            k = MINGLE_COMMENT_MENTION;
            v = json.getString(MINGLE_COMMENT_MENTION);
            NotificationPreferences.set(mContext, k, v);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Check Google Play Services.
     */
    public static void updatePlayServicesDialog(Activity activity, final DialogCancelListener listener) {
        // Re-queries the status rather than taking it from the caller, so the dialog reflects the
        // current state.
        final int googlePlayServicesResult =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);

        // Non-recoverable results, and SUCCESS, show nothing, and the listener is never called in
        // those cases.
        if (GooglePlayServicesUtil.isUserRecoverableError(googlePlayServicesResult)) {
            GooglePlayServicesUtil.showErrorDialogFragment(
                    googlePlayServicesResult,
                    activity,
                    PLAY_SERVICES_REQUEST_CODE,
                    dialog -> {
                        // A null listener is allowed; refreshDeviceId passes null.
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
            );
        }
    }

    /**
     * The old registration is removed first, but that request is not awaited, so it can run at the
     * same time as the new registration. The stored previous user id may be null if it was never
     * set.
     */
    private static void registerToken(final Context context, final String token) {
        String beforeDeviceId = NotificationPreferences.get(context, BEFORE_DEVICE_ID);
        if (!TextUtils.isEmpty(beforeDeviceId)) {
            String beforeUserId = UserPrefs.get(context, "before_user_id");
            unregisterToken(context, beforeDeviceId, beforeUserId);
        }

        // consumeDeviceNotificationFlag is evaluated only in this branch, so an offline attempt
        // leaves the pending "0" flag in place for the next try.
        if (NetworkUtils.isConnected(context)) {
            UserApi.registerDeviceId(
                    context,
                    UserPrefs.get(context),
                    token,
                    consumeDeviceNotificationFlag(context),
                    new ApiRequests.ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // An empty response leaves both the settings and the stored device id
                            // unchanged, so the token is not recorded as registered.
                            if (!TextUtils.isEmpty(response)) {
                                FcmRegistration.setGcmManager(
                                    context,
                                    NotificationParser.parseNotifications(response)
                                );
                                // Saving the token as DEVICE_ID also refreshes the cached device
                                // id in NotificationPreferences.
                                NotificationPreferences.set(context, token);
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {

                        }
                    });
        } else {
            // Offline attempts only notify the user; no retry is scheduled.
            Toast.makeText(context, R.string.network_connection_error,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the same callback interface as registration.
     */
    private static void unregisterToken(final Context context, String deviceId, String userId) {
        UserApi.removeRegisteredDeviceId(context, userId, deviceId, new ApiRequests.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Both previous values are cleared only on success; after an error they remain, so
                // the next registerToken call tries the unregister again.
                UserPrefs.set(context, "before_user_id", "");
                NotificationPreferences.set(context, BEFORE_DEVICE_ID, "");
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * Returns "init" exactly once per reset. When the stored value is "0", it is flipped to "1"
     * and "init" is returned; later calls see "1" and get null. Any other value, including null or
     * empty, also yields null.
     */
    private static String consumeDeviceNotificationFlag(Context context) {
        String flag = UserPrefs.get(context, "setting_device_notification");
        if (!TextUtils.isEmpty(flag) && flag.equals("0")) {
            UserPrefs.set(context, "setting_device_notification", "1");
            return "init";
        } else {
            return null;
        }
    }

    /**
     * Play Services dialog cancel listener.
     */
    public interface DialogCancelListener {
        void onCancel();
    }
}
