/*
 * Base fragment for settings screens that reads and updates whether direct messages are refused.
 * The choice is kept in user preferences under "refuse_dm" once the server accepts it. Subclasses
 * supply the handling for a chosen setting row.
 */
package com.taldaro.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.device.NetworkUtils;

public abstract class SettingFragment extends Fragment {
	protected static final String REFUSE_VALUE = "0";
	protected static final String ALLOW_VALUE = "1";

	private Context context;

	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// The context is captured here, so the helper methods below work only after onCreate has
		// run.
		context = getActivity();
	}

	protected void updateNotificationRefuse(boolean checked) {
		if (NetworkUtils.isConnected(context)) {
			final String value = toRefuseValue(checked);
			UserApi.requestMessageRefuse(context, UserPrefs.get(context), value,
					new ApiRequests.ResponseCallback() {
						public void onError(int error, String message) {
							ApiRequests.handleRESTError(context, error);
						}

						public void onSuccess(String response) {
							// The local value changes only on success, so a failed request leaves
							// the old setting in place.
							UserPrefs.set(context, "refuse_dm", value);
						}
					});
		} else {
			Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
		}
	}

	protected boolean isRefused() {
		String refused = UserPrefs.get(context, "refuse_dm");
		// A missing or empty value counts as refused. Otherwise only "0" is refused, so "1"
		// returns false.
		return !TextUtils.isEmpty(refused) ? refused.equals(REFUSE_VALUE) : true;
	}

	protected String toRefuseValue(boolean checked) {
		// Checked means refuse: true gives "0" and false gives "1".
		return checked ? REFUSE_VALUE : ALLOW_VALUE;
	}

	protected abstract void onSettingSelected(int position);
}
