/*
 * Chooses the first screen at launch. When the saved app version is missing or differs from the
 * current one, the device notification setting is reset to "0". It then opens the main container
 * if a logged-in value is stored, or the launch screen otherwise, and finishes itself without a
 * transition animation.
 */
package com.taldaro.launch.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.taldaro.AppConstants;
import com.taldaro.container.ContainerActivity;
import com.taldaro.launch.login.LaunchActivity;
import com.taldaro.session.logout.LogoutHelper;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;

/**
 * The splash screen
 *
 */
public class SplashActivity extends Activity {

    /**
     * An empty or missing saved version counts as out of date, so a run with nothing saved also
     * resets the notification setting.
     */
    private boolean isVersionUpToDate() {
        String savedVersion = UserPrefs.get(this, "app_version");

        if (!TextUtils.isEmpty(savedVersion)) {
            String currentVersion = AppConstants.getVersion(this);
            return savedVersion.equals(currentVersion);
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        if (!isVersionUpToDate()) {
            // if the version is updated, have the next device registration turn notifications on
            saveDeviceNotificationSetting("0");
        }

        openNextScreen(isLoggedIn());
    }

    private void logout() {
        new LogoutHelper(this).userLogout();
    }

    private void saveDeviceNotificationSetting(String value) {
        UserPrefs.set(this, "setting_device_notification", value);
    }

    private boolean isLoggedIn() {
        String value = UserPrefs.get(this);

        return !TextUtils.isEmpty(value);
    }

    private void openNextScreen(boolean isLoggedIn) {
        if (isLoggedIn) {
            startActivity(new Intent(this, ContainerActivity.class));
        } else {
            startActivity(new Intent(this, LaunchActivity.class));
        }
        // Finishing removes the splash from the back stack; overridePendingTransition(0, 0) turns
        // off the switch animation.
        finish();
        overridePendingTransition(0, 0);
    }
}
