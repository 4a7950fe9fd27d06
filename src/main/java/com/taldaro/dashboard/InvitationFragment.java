/*
 * Opens an invitation dialog when the panel is tapped, letting the user either open a Facebook
 * invitation screen or send a preset SMS message. Browsing users who choose Facebook are sent to
 * the launch screen instead.
 */
package com.taldaro.dashboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.taldaro.media.InputValidator;
import com.taldaro.dashboard.activity.DashboardInvitationFacebookActivity;
import com.taldaro.session.LaunchStarter;
import com.taldaro.travalloon.R;
import com.taldaro.util.ShareUtils;

public class InvitationFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dashboard_invitation, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.dashboard_invitation_wrapper).setOnClickListener(this);
	}

	private void showInvitationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dashboard_invitation);
		builder.setItems(R.array.dashboard_invitation_options, new DialogInterface.OnClickListener() {
			// Must match the item order in R.array.dashboard_invitation_options, since which is
			// the tapped item's index.
			private static final int OPTION_INVITE_FACEBOOK = 0;
			private static final int OPTION_INVITE_SMS = 1;

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case OPTION_INVITE_FACEBOOK:
						if(!InputValidator.isBrowsingUser(getActivity())) {
							startActivity(new Intent(getActivity(), DashboardInvitationFacebookActivity.class));
						} else{
							LaunchStarter.start(getActivity());
						}
						break;

					case OPTION_INVITE_SMS:
						ShareUtils.sendSMS(getActivity(), getString(R.string.dashboard_invitation_sms_message));
						break;
				}
				// Dismissed after any choice, including an index neither case handles.
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.dashboard_invitation_wrapper:
				showInvitationDialog();
				break;

			default:
				break;
		}
	}

}
