/*
 * Confirmation dialog for deleting an item that calls a listener from the delete button. When
 * deletable is false, it shows the message with a single button that only closes it.
 */
package com.taldaro.setting.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.taldaro.travalloon.R;

public class DeleteItemDialog extends AlertDialog.Builder {
	public interface OnDeleteListener {
		void onDelete();
	}

	private OnDeleteListener deleteListener;

	public DeleteItemDialog(Context context, String message, final boolean deletable) {
		super(context);

		setCancelable(true);
		setMessage(message);
		setPositiveButton(context.getResources().getString(R.string.setting_delete_item_delete), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (deletable) {
					// setOnDeleteItem must be called before a deletable dialog's delete button is
					// tapped, because the listener is not null-checked.
					deleteListener.onDelete();
				}

				dialog.dismiss();
			}
		});

		if (deletable) {
			setNegativeButton(context.getResources().getString(R.string.setting_delete_item_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
	}

	public void setOnDeleteItem(OnDeleteListener listener) {
		this.deleteListener = listener;
	}
}
