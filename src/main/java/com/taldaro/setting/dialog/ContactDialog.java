package com.taldaro.setting.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.taldaro.AppConstants;
import com.taldaro.db.Book;
import com.taldaro.db.DownloadStore;
import com.taldaro.downloader.DownloadStatus;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.util.ShareUtils;
import com.taldaro.device.StorageUtils;

import java.util.ArrayList;

public class ContactDialog extends AlertDialog.Builder {
	/**
	 * These indexes fix both the slot each label fills in the item array and the case that handles
	 * a tap, so they must stay 0, 1 and 2.
	 */
	private static final int ITEM_EMAIL = 0;
	private static final int ITEM_COPYRIGHT = 1;
	private static final int ITEM_DEACTIVATE = 2;

	private Context context;

	public ContactDialog(final Context context) {
		super(context);
		this.context = context;

		CharSequence[] contents = new CharSequence[3];
		contents[ITEM_EMAIL] = context.getResources().getString(R.string.setting_contact_email);
		contents[ITEM_COPYRIGHT] = context.getResources().getString(R.string.setting_contact_copyright);
		contents[ITEM_DEACTIVATE] = context.getResources().getString(R.string.setting_contact_deactivate_account);
		setTitle(R.string.setting_contact);
		setItems(contents, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case ITEM_COPYRIGHT:
					sendCopyrightMail();
					break;
				case ITEM_EMAIL:
					sendFeedbackEmail();
					break;
				case ITEM_DEACTIVATE:
					showDeactivateDialog();
					break;
				}

				// This runs after every case, so the menu closes even when a follow-up dialog is
				// shown.
				dialog.dismiss();
			}
		});
	}

	private ArrayList<Book> getDownloadedItems() {
		DownloadStore downloadDb = DownloadStore.getInstance(context);
		ArrayList<Book> books = downloadDb.select(0);
		if (!StorageUtils.isExternalStorageMounted()) {
			// Books with a STORAGE of 1 are dropped while external storage is not mounted. The
			// index i is stepped back so the next book, which has shifted into slot i, is still
			// checked.
			for (int i = 0; books != null && i < books.size(); i++) {
				Book book = books.get(i);
				if (1 == book.STORAGE) {
					books.remove(i);
					i--;
				}
			}
		}

		return books;
	}

	private String buildDeviceInfo() {
		// The lines are joined with <br> after three leading breaks, giving for example
		// "<br><br><br>App Version : v<br>Device : model<br>OS : API n<br>User : Kakao (id)".
		return String.format("<br><br><br>%s<br>%s<br>%s<br>%s", String.format("App Version : %s", AppConstants.getVersion(context)), String.format("Device : %s", Build.MODEL), String.format("OS : API %s", Build.VERSION.SDK_INT),
				String.format("User : %s", getUserLabel()));
	}

	private String getUserLabel() {
		// Facebook takes priority over Kakao, and Kakao over email. An email-only user is shown as
		// the stored email with no prefix.
		String result = "";
		if (!TextUtils.isEmpty(UserPrefs.get(context, "facebook_id"))) {
			result = String.format("Facebook (%s)", UserPrefs.get(context, "facebook_id"));
		} else if (!TextUtils.isEmpty(UserPrefs.get(context, "kakao_id"))) {
			result = String.format("Kakao (%s)", UserPrefs.get(context, "kakao_id"));
		} else {
			result = UserPrefs.get(context, "email");
		}

		return result;
	}

	private boolean hasActiveDownloads() {
		ArrayList<Book> books = getDownloadedItems();
		for (int i = 0; i < books.size(); i++) {
			DownloadStatus status = DownloadStatus.get(books.get(i).STATUS);
			if (DownloadStatus.DONE != status && DownloadStatus.CANCELED != status) {
				return true;
			}
		}

		return false;
	}

	private void sendCopyrightMail() {
		ShareUtils.email(context, null, context.getString(R.string.copyright_mail));
	}

	private void showDeactivateDialog() {
		if (hasActiveDownloads()) {
			Toast.makeText(context, R.string.user_logout_error, Toast.LENGTH_LONG).show();
		} else {
			new DeactivateAccountDialog(context).show();
		}
	}
	
	protected void sendFeedbackEmail() {
		ShareUtils.sendEmailWithContents(context, context.getString(R.string.about_subject),
				buildDeviceInfo(), context.getString(R.string.about_to));
	}
}
