/*
 * Wraps the Splunk Mint SDK to start and close crash-reporting sessions, log handled exceptions
 * and attach extra key-value data. init reads the API key, starts a session and sets the shared
 * isInitialized flag, and release flushes and clears it. As written, isEnabled always returns true
 * and isExcludedPackage always returns false, so neither blocks anything.
 */
package com.taldaro.wrapper;


import com.taldaro.travalloon.R;
import android.content.Context;

import com.taldaro.AppConstants;
import com.splunk.mint.Mint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CrashReporter {
	public static String API_KEY;
	public static boolean isInitialized = false;
	public static final boolean BY_PASS = true;

	public static boolean isExcludedPackage(Context context) {
		return false;
	}

	/**
	 * getSignedMode is called, but its result is ignored; an ExceptionInInitializerError from it
	 * is swallowed.
	 */
	public static boolean isEnabled(Context context) {
		try {
			AppConstants.getSignedMode(context);
		} catch (ExceptionInInitializerError e) {
		}
		return true;
	}

	public static boolean isInitialized(Context context) {
		int signMode = AppConstants.getSignedMode(context);
		return isInitialized;
	}

	/**
	 * Runs on a new minimum-priority thread so the caller is not blocked; the extra data is set
	 * before logException so it accompanies this report.
	 */
	public static void sendDownloadException(final Exception e, final String downloadUrl, final int fileType, final long latency) {
		new Thread() {
			@Override
			public void run() {
				this.setPriority(MIN_PRIORITY);

				Mint.addExtraData("Download Url", downloadUrl);
				Mint.addExtraData("Download From", String.valueOf(fileType));
				Mint.addExtraData("Download Latency", String.valueOf(latency));
				Mint.logException(e);
			}
		}.start();
	}

	public static void sendException(Exception exception) {
		sendException(exception, null);
	}

	/**
	 * Adds each map entry as Mint extra data before logging; a null map logs the exception alone.
	 */
	public static void sendException(final Exception exception, final HashMap<String, String> map) {
		if (map != null) {
			Set<String> keySet = map.keySet();
			Iterator<String> iterator = keySet.iterator();

			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = map.get(key);

				Mint.addExtraData(key, value);
			}
		}

		Mint.logException(exception);
	}

	public static void init(Context context) {
		API_KEY = context.getString(R.string.bugsense_key);

		if (isEnabled(context) == false || isExcludedPackage(context)) {
			return;
		}

		Mint.initAndStartSession(context, API_KEY);
		Mint.disableNetworkMonitoring();
		isInitialized = true;
	}

	/**
	 * Unlike the one-argument init, this leaves network monitoring on and adds Debug ("true" only
	 * for signed mode 100), BookID and BookTitle.
	 */
	public static void init(Context context, String bookId, String bookTitle) {

		API_KEY = context.getString(R.string.bugsense_key);

		if (isEnabled(context) == false || isExcludedPackage(context)) {
			return;
		}

		Mint.initAndStartSession(context, API_KEY);

		String value = AppConstants.getSignedMode(context) == 100 ? "true" : "false";
		Mint.addExtraData("Debug", value);
		Mint.addExtraData("BookID", bookId);
		Mint.addExtraData("BookTitle", bookTitle);
		isInitialized = true;
	}

	public static void booksInShelf(Context context, int numberOfDownloadedBook) {
		if (isInitialized(context)) {
			Mint.addExtraData("BooksInShelf", "Book : " + numberOfDownloadedBook);
		}
	}

	public static void lastBreath(Context context, int page) {
		if (isEnabled(context)) {
			Mint.addExtraData("PageNumber", "P. " + page);
		}
	}

	public static void release(Context context) {
		if (isEnabled(context) == false || isExcludedPackage(context)) {
			return;
		} 
		
		// Flushes before closing so queued data goes out before the session ends.
		Mint.flush();
		Mint.closeSession(context);
		isInitialized = false;
	}
}
