/*
 * Builds download requests for store items and runs the valloon-card purchase flow. Each download
 * request becomes an Intent, wrapped in DownloadModels.ContextIntentHolder and posted on EventBus,
 * so the download itself is done by whatever subscribes. requestDownloadAsync picks a path by
 * downloadType: cards go straight to requestZipDownload, while zip and other types first fetch a
 * download URL through downloadFromUrl. purchaseValloonCard loads the user profile to compare
 * mileage with the card's credit before offering MileageUseDialog. requestValloonCardDownload
 * registers the purchase with the server and then posts a zip download. Store URLs are static
 * mutable fields that setStoreUrl overwrites from resources, and per-user category ids live in
 * shared preferences.
 */
package com.taldaro.read.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.SocialParser;
import com.taldaro.api.UserApi;
import com.taldaro.container.billing.DownloadIntents;
import com.taldaro.container.model.BookInfo;
import com.taldaro.container.model2.DownloadModels;
import com.taldaro.device.NetworkUtils;
import com.taldaro.downloader.InAppDownloadUrls;
import com.taldaro.event.EventBus;
import com.taldaro.media.ToastHelper;
import com.taldaro.model.UserProfile;
import com.taldaro.read.lib.MileageUseDialog;
import com.taldaro.read.lib.OxfordStore;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.wrapper.VolleyRequests;

public class StoreHelper {
	/**
	 * Preferences file holding category ids, one entry per user and bid.
	 */
	private static final String PREFS_NAME = "Preferences";

	private static final String URL_KEY = "url";
	private static final String FROM_CODE_GENERATOR_KEY = "from_code_generator";
	private static final String TITLE_KEY = "title";
	private static final String AUTHOR_KEY = "author";
	private static final String BID_KEY = "bid";
	private static final String COVER_IMG_KEY = "cover_img";

	public static final String CATEGORY_ID = "category_id";

	public static final String DOWNLOAD_TYPE = "download_type";
	public static final String DOWNLOAD_TYPE_XML = "xml";
	public static final String DOWNLOAD_TYPE_ZIP = "zip";

	/**
	 * downloadType value that marks a valloon card; isValloonCard compares it ignoring case.
	 */
	public static final String DOWNLOAD_TYPE_CARD = "card";

	/**
	 * Mutable: setStoreUrl replaces this and STORE_SEARCH_URL, so getStoreUrl uses the built-in
	 * value only until that call.
	 */
	public static String STORE_URL = "http://api.contentstore.example/app_proc/get_content_list_test.php?store_id=13";

	public static String STORE_SEARCH_URL = "http://api.contentstore.example/app_proc/get_content_searchlist_android_test.php?store_id=13&query=";

	/**
	 * Base URL; getZipDownloadUrl appends the bid as a query parameter.
	 */
	public static String STORE_ZIP_DOWNLOAD_URL = "http://api.contentstore.example/app_proc/iap_zipcontent_download_url.php";

	/**
	 * Opens OxfordStore with the page URL passed as the "url" extra.
	 */
	public static void launchPrivateLibrary(Context context, String url) {
		Intent i = new Intent(context, OxfordStore.class);
		i.putExtra(URL_KEY, url);
		context.startActivity(i);
	}

	/**
	 * Reads the id that setCategoryId wrote under "<user>-<bid>", where user is
	 * UserPrefs.get(context); for user "u1" and bid "b7" the key is "u1-b7". Returns 232 when
	 * context is null or no entry exists.
	 */
	public static int getCategoryIdByBid(Context context, String bid) {
		if (context == null) {
			return 232;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

		return prefs.getInt(String.format("%s-%s", UserPrefs.get(context), bid), 232);
	}

	/**
	 * Same key format as getCategoryIdByBid; apply writes in the background, and a null context
	 * writes nothing.
	 */
	public static void setCategoryId(Context context, String bid, int categoryId) {
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(String.format("%s-%s", UserPrefs.get(context), bid), categoryId);
			editor.apply();
		}
	}

	/**
	 * Packs bid, url, the code-generator flag and the category id into an Intent with no target
	 * and posts it on EventBus for the download subscriber.
	 */
	public static void requestDownload(Context context, String url, String bid, boolean fromCodeGenerator, int categoryId) {
		Intent intent = new Intent();
		intent.putExtra(BID_KEY, bid);
		intent.putExtra(URL_KEY, url);
		intent.putExtra(FROM_CODE_GENERATOR_KEY, fromCodeGenerator);
		intent.putExtra(CATEGORY_ID, categoryId);

		EventBus.post(new DownloadModels.ContextIntentHolder(intent));
	}

	/**
	 * Overwrites both static URLs for every later caller, so later getStoreUrl results and
	 * searches use the resource values.
	 */
	public static void setStoreUrl(Context context) {
		STORE_URL = context.getString(R.string.store_url);
		STORE_SEARCH_URL = context.getString(R.string.store_search_url);
	}

	/**
	 * Null, empty or "0" credit gives the free-download label; any other string is formatted into
	 * the mileage label, e.g. "150".
	 */
	public static String getMileagePrice(Context context, String credit) {
		String free = context.getString(R.string.btn_download_free);
		String ret = free;
		if (TextUtils.isEmpty(credit) || credit.equals("0")) {
			ret = free;
		}
		else {
			ret = context.getString(R.string.store_vallooncard_mileage, credit);
		}

		return ret;
	}

	/**
	 * Appends language to the current STORE_URL; Uri.Builder encodes the value.
	 */
	public static String getStoreUrl(String lang) {
		return Uri.parse(STORE_URL)
				.buildUpon()
				.appendQueryParameter("language", lang)
				.toString();
	}

	public static String getZipDownloadUrl(String bid) {
		return Uri.parse(STORE_ZIP_DOWNLOAD_URL)
				.buildUpon()
				.appendQueryParameter("bid", bid)
				.toString();
	}

	/**
	 * Null or empty gives false; "card" and "CARD" both give true.
	 */
	public static boolean isValloonCard(String downloadType) {
		if (!TextUtils.isEmpty(downloadType)) {
			return DOWNLOAD_TYPE_CARD.equalsIgnoreCase(downloadType);
		}
		return false;
	}

	/**
	 * Same test as getMileagePrice: only null, empty or exactly "0" is free, so "00" counts as
	 * paid.
	 */
	public static boolean isFreeValloonCard(String credit) {
		return TextUtils.isEmpty(credit) || credit.equals("0");
	}

	/**
	 * Offline it only shows the network error. Online it shows a spinner and requests the user
	 * profile. The spinner is dismissed on both success and error, and an empty response just
	 * closes it without a dialog.
	 */
	public static void purchaseValloonCard(final Context context, final BookInfo bookInfo) {
		if (NetworkUtils.isConnected(context)) {
			final ImmersiveSpinnerDialog dialog = new ImmersiveSpinnerDialog(context);
			dialog.show();

			// Get user info to check mileage
			final String url = UserApi.getUserInformURL(UserPrefs.get(context));
			UserApi.requestUserInform(context, url, new ApiRequests.ResponseCallback() {
				@Override
				public void onSuccess(String response) {
					if (!TextUtils.isEmpty(response)) {
						final UserProfile userProfile = SocialParser.parseUser(response);
						showMileagePurchase(context, bookInfo, userProfile);
					}
					dialog.dismiss();
				}

				@Override
				public void onError(int code, String message) {
					ApiRequests.handleRESTError(context, code);
					dialog.dismiss();
				}
			});
		}
		else {
			ToastHelper.networkError(context);
		}
	}

	/**
	 * bookInfo.credit must hold a decimal integer because Integer.parseInt reads it; e.g. credit
	 * "300" with mileage 250 shows the not-enough toast.
	 */
	private static void showMileagePurchase(Context context, BookInfo bookInfo, UserProfile userProfile) {
		int credit = Integer.parseInt(bookInfo.credit);
		if (isMileageEnough(credit, userProfile.mileage)) {
			new MileageUseDialog(context, userProfile.mileage, bookInfo).show();
		}
		else {
			Toast.makeText(context, R.string.mileage_not_enough, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Equal values pass: credit 300 against mileage 300 is enough.
	 */
	private static boolean isMileageEnough(int credit, int mileage) {
		return credit <= mileage;
	}

	/**
	 * Empty credit is sent as "0". A non-empty success body, or error 1012, posts a zip download
	 * of bookInfo.downloadURL with type 3. Other errors go to handleRESTError, and the spinner
	 * closes in every callback path.
	 */
	public static void requestValloonCardDownload(final Context context, final BookInfo bookInfo) {
		if (NetworkUtils.isConnected(context)) {
			String credit = bookInfo.credit;
			if (TextUtils.isEmpty(credit)) {
				credit = "0";
			}
			final ImmersiveSpinnerDialog dialog = new ImmersiveSpinnerDialog(context);
			dialog.show();

			UserApi.requestValloonCardPurchase(context,
					UserPrefs.get(context),
					bookInfo.bid,
					credit,
					new ApiRequests.ResponseCallback() {
				@Override
				public void onSuccess(String response) {
					if (!TextUtils.isEmpty(response)) {
						requestZipDownload(context, bookInfo, bookInfo.downloadURL, 3);
					}
					dialog.dismiss();
				}

				@Override
				public void onError(int code, String message) {
					// 1012: the card can be downloaded anyway
					if (code == 1012) {
						requestZipDownload(context, bookInfo, bookInfo.downloadURL, 3);
					}
					else {
						ApiRequests.handleRESTError(context, code);
					}
					dialog.dismiss();
				}
			});
		}
		else {
			ToastHelper.networkError(context);
		}
	}

	/**
	 * Sends a Volley request with method 0 (GET) whose response body is the real download URL. An
	 * empty body is ignored and "-1" shows the "Preparing" toast. Zip items go to
	 * requestZipDownload with bookInfo.type; others go to requestDownload with the bid and cid and
	 * the code-generator flag false.
	 */
	private static void downloadFromUrl(final Context context, String url, final BookInfo bookInfo) {
		if (NetworkUtils.isConnected(context)) {
			VolleyRequests.request(context, 0, url, new VolleyRequests.ResponseCallback() {
				@Override
				public void onResponse(String response) {
					if (!TextUtils.isEmpty(response)) {
						if (!response.equals("-1")) {
							switch (bookInfo.downloadType) {
								case DOWNLOAD_TYPE_ZIP:
									requestZipDownload(context, bookInfo, response, bookInfo.type);
									break;
								default:
									requestDownload(context, response, bookInfo.bid, false, bookInfo.cid);
									break;
							}
						}
						else {
							Toast.makeText(context, "Preparing", Toast.LENGTH_LONG).show();
						}
					}
				}
			});
		}
		else {
			ToastHelper.networkError(context);
		}
	}

	/**
	 * DownloadIntents builds the base intent from url and book. Type and the book's category id
	 * are added before it is posted on EventBus.
	 */
	public static void requestZipDownload(Context context, BookInfo book, String url, int type) {
		Intent intent = DownloadIntents.getRequestDownloadIntent(url, book);
		intent.putExtra(DOWNLOAD_TYPE, type);
		intent.putExtra(CATEGORY_ID, book.cid);
		EventBus.post(new DownloadModels.ContextIntentHolder(intent));
	}

	/**
	 * Returns without acting when bookInfo is null or belongs to another bid, so only the matching
	 * book is downloaded. Cards use their own downloadURL directly; zip and other types resolve a
	 * URL first.
	 */
	public static void requestDownloadAsync(Context context, BookInfo bookInfo, String bid) {
		if (bookInfo == null || !bookInfo.bid.equals(bid)) {
			return;
		}
		switch (bookInfo.downloadType) {
			case DOWNLOAD_TYPE_CARD:
				requestZipDownload(context, bookInfo, bookInfo.downloadURL, 3);
				break;
			case DOWNLOAD_TYPE_ZIP:
				downloadFromUrl(context, StoreHelper.getZipDownloadUrl(bid), bookInfo);
				break;
			default:
				String bookXmlUrl = InAppDownloadUrls.getInAppDownloadXml(bid);
				downloadFromUrl(context, bookXmlUrl, bookInfo);
				break;
		}
	}

	/**
	 * Single callback signalling that in-app setup has finished.
	 */
	public interface InAppSetUpListener {
		void onInAppSetUpFinished();
	}
}
