/*
 * Redeems a code in two network steps behind a spinner dialog: ActivationApi.activateCode runs
 * first, and only when it succeeds does UserApi.addCode run with the user, the code and
 * Build.SERIAL. A successful add, and error 1012, set the GALAXY_TAB_S2_POPUP flag and post a
 * CodeHolder on EventBus; other errors go to ApiRequests.handleRESTError. Every path that showed
 * the dialog dismisses it.
 */
package com.taldaro.read;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.taldaro.activation.ActivationApi;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.device.NetworkUtils;
import com.taldaro.m.model.ViewSettings;
import com.taldaro.event.EventBus;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.view.ImmersiveSpinnerDialog;

public class CodeRedeemer {
	
	private ImmersiveSpinnerDialog loadingDialog;
	private ActivationApi codeManager;
	
	private Context context;
	
	
	
	public CodeRedeemer(Context context) {
		this.context = context;
		
		loadingDialog = new ImmersiveSpinnerDialog(this.context);
		
		codeManager = new ActivationApi(this.context);
	}
	
	public void activateCode(final String code) {
		// Offline, the dialog is never shown, so only the toast follows.
		if (NetworkUtils.isConnected(context)) {
			showLoading();
			
			codeManager.activateCode(code, new ActivationApi.ResultListener() {
				
				@Override
				public void onSuccess(String response) {
					redeemCode(code);
				}
				
				@Override
				public void onError(int error, String response) {
					codeManager.handleError(error);
					dismissLoading();
				}
				
			});		
		} else {
			Toast.makeText(
				context, 
				context.getString(R.string.network_connection_error), 
				Toast.LENGTH_LONG
			).show();
		}
	}

	
	/**
	 * Loading
	 */
	
	private void showLoading() {
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}		
	}
	
	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}		
	}
	
	
	/**
	 * Other methods
	 */
	
	private void redeemCode(final String code) {
		if (NetworkUtils.isConnected(context)) {
			UserApi.addCode(
				context, 
				UserPrefs.get(context), 
				code,
				Build.SERIAL,
				new ApiRequests.ResponseCallback() {

					@Override
					public void onError(int error, String msg) {
						// Error 1012 is handled exactly like success.
						if (error == 1012) {
							GalaxyTabS2Prefs.set(context, GalaxyTabS2Prefs.GALAXY_TAB_S2_POPUP, true);
							EventBus.post(new ViewSettings.CodeHolder(code));
						} else {
							ApiRequests.handleRESTError(context, error);
						}
						
						dismissLoading();
					}

					@Override
					public void onSuccess(String response) {
						GalaxyTabS2Prefs.set(context, GalaxyTabS2Prefs.GALAXY_TAB_S2_POPUP, true);
						EventBus.post(new ViewSettings.CodeHolder(code));
						
						dismissLoading();
					}

				}
			);
		} else {
			// The dialog shown by activateCode is still up here, so it is closed before the toast.
			dismissLoading();
			Toast.makeText(
				context, 
				context.getString(R.string.network_connection_error), 
				Toast.LENGTH_LONG
			).show();
		}
	}	
	
}
