/*
 * Confirmation dialog for account deactivation. OK sends the deactivation request while showing a
 * spinner; on success it logs the user out locally and starts the launch screen. Cancel just
 * cancels the dialog. Without a network connection, no request is made and a toast is shown
 * instead.
 */
package com.taldaro.setting.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.session.logout.LogoutHelper;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.device.NetworkUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;

public class DeactivateAccountDialog extends AlertDialog.Builder {
	private Context context;

	public DeactivateAccountDialog(Context context) {
		super(context);
		this.context = context;

		setCancelable(true);
		setMessage(context.getString(R.string.setting_deactivate_account_dialog_title));
		setPositiveButton(context.getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deactivateAccount();
			}
		});

		setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
	}

	private void deactivateAccount() {
		if (NetworkUtils.isConnected(context)) {
			final ImmersiveSpinnerDialog spinner = new ImmersiveSpinnerDialog(context);
			// The spinner is shown before the request so the screen stays blocked until a reply
			// arrives.
			spinner.show();
			
			UserApi.deactivateAccount(context, UserPrefs.get(context), new ApiRequests.ResponseCallback() {
				public void onError(int error, String message) {
					ApiRequests.handleRESTError(context, error);
					spinner.dismiss();
				}

				public void onSuccess(String response) {
					LogoutHelper logoutHelper = new LogoutHelper(context);
					// Local logout runs only after the server confirms deactivation, so a failed
					// request skips logout entirely.
					logoutHelper.userLogout();
					logoutHelper.startLaunchActivity();
					// The spinner is dismissed on both error and success, so it never stays up after
					// a reply.
					spinner.dismiss();
				}
			});
		} else {
			// No spinner is shown on this path, so there is nothing to dismiss.
			Toast.makeText(context, context.getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
		}
	}
}
