/*
 * Base activity that sends one notification setting change to the server and, on success, saves
 * the type and value parsed from the response into NotificationPreferences. When offline it only
 * shows a toast.
 */
package com.taldaro.setting;

import android.os.Bundle;
import android.widget.Toast;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.NotificationParser;
import com.taldaro.api.UserApi;
import com.taldaro.fcm.NotificationPreferences;
import com.taldaro.travalloon.R;
import com.taldaro.device.NetworkUtils;
import com.taldaro.view.TraceCompatActivity;

public abstract class AbsNotificationActivity extends TraceCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * id names the setting and value is the new state string; subclasses send "1" or "0".
     */
    protected void updateNotificationSetting(final String id, final String value) {
        if (NetworkUtils.isConnected(this)) {
            // The current NotificationPreferences are sent along with the changed entry.
            UserApi.sendNotificationSetting(this, NotificationPreferences.get(this), id, value,
                    new ApiRequests.ResponseCallback() {
                        @Override
                        public void onError(int code, String message) {
                        }

                        @Override
                        public void onSuccess(String response) {
                            // Stores what the server echoes back, not the value that was sent.
                            NotificationPreferences.set(getApplicationContext(),
                                    NotificationParser.parseNotificationType(response),
                                    NotificationParser.parseNotificationValue(response));
                        }
                    });
        } else {
            Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }
}
