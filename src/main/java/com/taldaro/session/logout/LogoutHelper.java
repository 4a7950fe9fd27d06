/*
 * Clears the signed-in user's local session: Facebook login, access code, cached user information,
 * and the user and notification preference stores. The old user and device ids are then kept under
 * before_user_id and before_device_id. startLaunchActivity opens LaunchActivity, finishes the
 * current activity and posts a LogoutMarker event.
 */
package com.taldaro.session.logout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.taldaro.api.UserApi;
import com.taldaro.m.model.UserHolders;
import com.taldaro.activation.AccessCodeStore;
import com.taldaro.event.EventBus;
import com.taldaro.fcm.NotificationPreferences;
import com.taldaro.launch.login.LaunchActivity;
import com.taldaro.user.UserPrefs;
import com.taldaro.cache.CacheHelper;

public class LogoutHelper {
    private Context context;

    public LogoutHelper(Context context) {
        this.context = context;
    }

    private void setDeviceId(String deviceId) {
        NotificationPreferences.set(context, "before_device_id", deviceId);
    }

    private void setUserId(String userId) {
        UserPrefs.set(context, "before_user_id", userId);
    }

    private void updateUserInfo() {
        CacheHelper.set(context, UserApi.getUserInformURL(UserPrefs.get(context)), "");
    }

    public void startLaunchActivity() {
        Intent i = new Intent(context, LaunchActivity.class);
        context.startActivity(i);
        ((Activity) context).setResult(Activity.RESULT_OK);
        ((Activity) context).finish();
        EventBus.post(new UserHolders.LogoutMarker());
    }

    public void userLogout() {
        // logout user
        String userId = UserPrefs.get(context);
        // Both ids are read before the stores are cleared, since clearing would otherwise lose
        // them.
        String deviceId = NotificationPreferences.get(context);

        logOutFacebook();
        onLogoutComplete();

        clearAccessCode();
        // This must run before UserPrefs.clear, because the cache key URL is built from the
        // current user id.
        updateUserInfo();
        UserPrefs.clear(context);
        NotificationPreferences.clear(context);

        // Keep the previous user and device ids after clearing the stores
        setUserId(userId);
        setDeviceId(deviceId);
    }

    private void onLogoutComplete() {
    }

    private void clearAccessCode() {
        AccessCodeStore accessCodeStore = new AccessCodeStore(context);
        accessCodeStore.clearAccessCode();
    }

    private void logOutFacebook() {
        LoginManager.getInstance().logOut();
    }
}
