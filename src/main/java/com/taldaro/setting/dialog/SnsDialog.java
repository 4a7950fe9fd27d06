/*
 * Dialog listing two social pages; tapping one passes that page's address to ShareUtils.web and
 * closes the dialog.
 */
package com.taldaro.setting.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.taldaro.travalloon.R;
import com.taldaro.util.ShareUtils;

public class SnsDialog extends AlertDialog.Builder {
	public SnsDialog(final Context context) {
		super(context);

		CharSequence[] contents = new CharSequence[2];
		contents[0] = context.getResources().getString(R.string.setting_sns_facebook);
		contents[1] = context.getResources().getString(R.string.setting_sns_instagram);
		setTitle(R.string.setting_sns);
		setItems(contents, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: // facebook
					ShareUtils.web(context, context.getString(R.string.about_sns_facebook));
					dialog.dismiss();
					break;
				// Any index other than 0 opens the Instagram page, so a third item added to the
				// array would also land here.
				default: // instagram
					ShareUtils.web(context, context.getString(R.string.about_sns_instagram));
					dialog.dismiss();
					break;
				}
			}
		});
	}
}
