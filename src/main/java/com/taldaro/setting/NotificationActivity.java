/*
 * Screen listing the notification settings. It fetches the current settings from the server on
 * open and sends a change whenever a row is tapped. A successful fetch is parsed and handed to
 * FcmRegistration.setGcmManager before the adapter refreshes. Row taps flip the row's checkbox.
 * onCheckedChanged then reads the setting key from the checkbox tag and sends "1" or "0" through
 * the inherited updateNotificationSetting.
 */
package com.taldaro.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.NotificationParser;
import com.taldaro.api.RestfulListener;
import com.taldaro.media.ToastHelper;
import com.taldaro.fcm.FcmRegistration;
import com.taldaro.fcm.NotificationPreferences;
import com.taldaro.setting.adapter.NotificationSettingAdapter;
import com.taldaro.travalloon.R;
import com.taldaro.device.NetworkUtils;

public class NotificationActivity extends AbsNotificationActivity
        implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, RestfulListener {

    private NotificationSettingAdapter notificationAdapter;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.step_in, R.anim.slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_notification_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        notificationAdapter = new NotificationSettingAdapter(this);
        ListView listView = (ListView) findViewById(R.id.notification_list);
        listView.setAdapter(notificationAdapter);
        listView.setOnItemClickListener(this);

        // The first load is silent; request does not read the code argument.
        request(0, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void request(int code, boolean silently) {
        if(NetworkUtils.isConnected(this)) {
            // The request carries the current NotificationPreferences and reports to this
            // activity's onSuccess and onError.
            ApiUrls.with(this)
                    .load(ApiUrls.Endpoints.SettingEndpoints.settingNotification(this, NotificationPreferences.get(this)))
                    .listen(this)
                    .silently(silently)
                    .exe();
        } else {
            ToastHelper.networkError(this);
        }
    }

    @Override
    public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
            // The parsed settings are handed on before notifyDataSetChanged, so the rows redraw
            // after the hand-off.
            FcmRegistration.setGcmManager(getApplicationContext(),
                    NotificationParser.parseNotificationsSetting(response));
            notificationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(int code, String message) {
        ApiRequests.handleRESTError(getApplicationContext(), code);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag must hold the setting key as a String, or this cast fails.
        String key = (String) buttonView.getTag();
        updateSetting(key, isChecked);
    }

    private void updateSetting(String type, boolean checked) {
        // true becomes "1" and false becomes "0".
        String value = checked ? "1" : "0";
        updateNotificationSetting(type, value);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (NetworkUtils.isConnected(this)) {
            // Rows without this checkbox are ignored.
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_notification_status);
            if (checkBox != null) {
                boolean checked = checkBox.isChecked();
                // The listener is attached just before the flip, so the change made here reaches
                // onCheckedChanged and the server.
                checkBox.setOnCheckedChangeListener(this);
                checkBox.setChecked(!checked);
            }
        } else {
            Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public String getScreenName() {
        // Fixed name returned by getScreenName for this screen.
        return "Setting-notification";
    }

}
