/*
 * Builds the account options list dialog. Accounts with neither a Facebook nor a Kakao id stored
 * get change password and logout; other accounts get logout only. Choosing change password opens
 * its screen. Choosing logout first checks the download store and refuses with a toast while any
 * download is still active; otherwise it shows the logout dialog.
 */
package com.taldaro.setting.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.taldaro.db.Book;
import com.taldaro.db.DownloadStore;
import com.taldaro.downloader.DownloadStatus;
import com.taldaro.session.logout.LogoutDialogBuilder;
import com.taldaro.setting.ChangePasswordActivity;
import com.taldaro.setting.adapter.AccountListAdapter;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.device.StorageUtils;

import java.util.ArrayList;

public class AccountOptionsDialog extends AlertDialog.Builder {
	public interface OnItemClickListener {
		void onItemClick();
	}

	public static final int CHANGE_PASSWORD = 0;
	public static final int ACCOUNT_LOGOUT = 1;

	private Context context;

	@SuppressLint("InflateParams")
	public AccountOptionsDialog(final Context context, String title) {
		super(context);
		this.context = context;

		setTitle(title);
		ArrayList<String> items = new ArrayList<String>();

		String facebookId = UserPrefs.get(context, "facebook_id");
		String kakaoId = UserPrefs.get(context, "kakao_id");
		final boolean isEmailAccount;

		// Both ids being empty, including missing, marks an email account.
		if (TextUtils.isEmpty(facebookId) && TextUtils.isEmpty(kakaoId)) {
			isEmailAccount = true;
		} else {
			isEmailAccount = false;
		}

		if (isEmailAccount) {
			items.add(context.getString(R.string.setting_account_change_password));
			items.add(context.getString(R.string.setting_account_logout));
		} else {
			items.add(context.getString(R.string.setting_account_logout));
		}

		AccountListAdapter adapter = new AccountListAdapter(context, items);
		// The -1 starts the list with no row selected. The clicked index means change password
		// only at 0 on an email account; for example, a Kakao account's only row, index 0, goes to
		// logout.
		setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (isEmailAccount && item == 0) {
					openChangePassword();
					dialog.dismiss();
				} else {
					logout();
					dialog.dismiss();
				}
			}
		});
	}

	private void logout() {
		if (hasActiveDownloads()) {
			Toast.makeText(context, R.string.user_logout_error, Toast.LENGTH_LONG).show();
		} else {
			new LogoutDialogBuilder(context).show();
		}
	}

	private void openChangePassword() {
		Intent intent = new Intent(context, ChangePasswordActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_in, R.anim.step_back);
	}

	private ArrayList<Book> getDownloadedItems() {
		DownloadStore downloadDb = DownloadStore.getInstance(context);
		ArrayList<Book> books = downloadDb.select(0);
		if (!StorageUtils.isExternalStorageMounted()) {
			for (int i = 0; books != null && i < books.size(); i++) {
				Book book = books.get(i);
				if (1 == book.STORAGE) {
					// Stepping i back after a removal keeps the next book, which has shifted into
					// slot i, from being skipped.
					books.remove(i);
					i--;
				}
			}
		}

		return books;
	}

	private boolean hasActiveDownloads() {
		ArrayList<Book> books = getDownloadedItems();
		for (int i = 0; i < books.size(); i++) {
			DownloadStatus status = DownloadStatus.get(books.get(i).STATUS);
			// Any status other than DONE or CANCELED counts as active, so a single such book
			// blocks logout.
			if (DownloadStatus.DONE != status && DownloadStatus.CANCELED != status) {
				return true;
			}
		}

		return false;
	}
}
