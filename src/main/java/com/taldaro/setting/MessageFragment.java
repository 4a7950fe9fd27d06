/*
 * Settings section for refusing direct messages. It shows a checkbox, reads the refuse status from
 * the server and opens the block list screen. The checkbox starts from the locally stored state. A
 * silent request then fetches the server status, and onSettingSelected applies it to the checkbox
 * and to UserPrefs. Tapping the row flips the checkbox only when online, and every checked change
 * is passed to updateNotificationRefuse.
 */
package com.taldaro.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.MessageParser;
import com.taldaro.api.RestfulListener;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.device.NetworkUtils;

public class MessageFragment extends SettingFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RestfulListener {

    private CheckBox refuseCheckBox;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_message_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();

        view.findViewById(R.id.setting_message_wrapper).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_message_block_list).setOnClickListener(this);

        refuseCheckBox = (CheckBox) view.findViewById(R.id.cb_setting_message);
        // The checkbox is set before the listener is attached, so showing the stored state does
        // not trigger an update.
        refuseCheckBox.setChecked(isRefused());
        refuseCheckBox.setOnCheckedChangeListener(this);
        // The cookie argument is not read by request; true makes the first fetch silent.
        request(Integer.MIN_VALUE, true);
    }

    @Override
    public void request(int cookie, boolean silently) {
        // Always loads the refuse-status endpoint for the current user and reports back to this
        // fragment.
        ApiUrls.with(context)
                .load(ApiUrls.Endpoints.DirectMessageEndpoints.refuseStatus(UserPrefs.get(context)))
                .listen(this)
                .silently(silently)
                .exe();
    }

    @Override
    public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
            onSettingSelected(MessageParser.parseMessageRefuseStatus(response));
        }
    }

    @Override
    public void onError(int code, String message) {
        // 1011 is treated as refuse status 0
        if (code == 1011) {
            onSettingSelected(0);
        } else {
            ApiRequests.handleRESTError(context, code);
        }
    }

    @Override
    protected void onSettingSelected(int status) {
        // The callback can arrive after the fragment is detached, and then both the view and the
        // preference are left alone.
        if(isAdded()) {
            // A status of 1 leaves the box unchecked and any other value checks it: 0 gives
            // checked, and "0" is stored under refuse_dm.
            refuseCheckBox.setChecked(status != Integer.parseInt("1"));
            UserPrefs.set(context, "refuse_dm", Integer.toString(status));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Also fires when onSettingSelected changes the box, so a server status that differs from
        // the shown state is passed to updateNotificationRefuse.
        updateNotificationRefuse(isChecked);
    }

    private void toggleRefuse() {
        if (NetworkUtils.isConnected(context)) {
            // The checkbox change itself triggers the update through onCheckedChanged.
            refuseCheckBox.setChecked(!refuseCheckBox.isChecked());
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_setting_message_block_list:
                startActivity(new Intent(context, MessageBlockListActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.step_back);
                break;
            case R.id.setting_message_wrapper:
                toggleRefuse();
                break;
            default:
                break;
        }
    }
}
