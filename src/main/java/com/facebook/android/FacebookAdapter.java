/*
 * Keeps an access token, its expiry and the user's name and id in one private SharedPreferences
 * file, and wraps a Facebook client for login, logout and posting. The main constructor restores a
 * saved token and expiry into the client. login authorizes with publish permission, and the host
 * activity must pass its result to onAuthorizeCallback. saveLoginInformation then stores the token
 * and fetches the user's name and id, which sendFacebookFeed reads back through get. The static
 * helpers use the same preference file as the instances, so they share one stored session.
 */
package com.facebook.android;


import com.taldaro.travalloon.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.taldaro.AppConstants;
import com.taldaro.cache.StreamUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAdapter {

	/**
	 * Name of the private preference file used by the static helpers and by every instance.
	 */
	protected static final String FACEBOOK_ADAPTER_PREFERENCE = "FacebookAdapterPreference";
	
	protected static final String FACEBOOK_ICON_BASE = "http://share.example/apps/travel/icons/";

	protected static final String FACEBOOK_ICON_EXT = ".png";

	protected static final String FACEBOOK_LINK_BASE = "http://share.example/apps/travel/?id=";

	public static final String ID = "facebook_my_id";

	public static final String NAME = "facebook_my_name";

	public static final String PERMISSION_PUBLISH = "publish_actions";

	public static final int DEFAULT_AUTH_ACTIVITY_CODE = 32665;

	public static String getAccessToken(Context context) {
		return context.getSharedPreferences(FACEBOOK_ADAPTER_PREFERENCE, Context.MODE_PRIVATE).getString(Facebook.TOKEN, null);
	}

	public static long getTokenExpiry(Context context) {
		return context.getSharedPreferences(FACEBOOK_ADAPTER_PREFERENCE, Context.MODE_PRIVATE).getLong(Facebook.EXPIRES, 0);
	}

	/**
	 * Overwrites the stored token and expiry. apply writes to disk in the background, but readers
	 * in this process see the new values at once.
	 */
	public static void updateToken(Context context, String token, long expires_in) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FACEBOOK_ADAPTER_PREFERENCE, Context.MODE_PRIVATE).edit();
		editor.putString(Facebook.TOKEN, token);
		editor.putLong(Facebook.EXPIRES, expires_in);
		editor.apply();
	}

	private AsyncFacebookRunner mAsyncRunner;
	private Context mContext;
	private Facebook mFacebook;
	private SharedPreferences mPreferences;

	public FacebookAdapter(Context context) {
		mFacebook = new Facebook(context.getString(R.string.facebook_app_id));
		init(context);
		
		// Restore a previously saved session, if any
		String access_token = mPreferences.getString(Facebook.TOKEN, null);
		// Zero and null are the defaults when nothing was saved, so only a stored token or a
		// nonzero expiry is pushed into the client.
		long expires = mPreferences.getLong(Facebook.EXPIRES, 0);
		if (access_token != null) {
			mFacebook.setAccessToken(access_token);
		}
		if (expires != 0) {
			mFacebook.setAccessExpires(expires);
		}
	}

	/**
	 * Uses the given client as it is, without restoring any saved session from preferences.
	 */
	public FacebookAdapter(Context context, Facebook fb) {
		mFacebook = fb;
		init(context);
	}

	/**
	 * When container_used is set, the app_code resource replaces the uri, so every share links to
	 * the same page. For example, uri "paris" becomes the base plus app_code.
	 */
	private String getLinkPath(String uri) {
		String path = FACEBOOK_LINK_BASE + uri;
		if (mContext.getResources().getBoolean(R.bool.container_used)) {
			path = FACEBOOK_LINK_BASE + mContext.getString(R.string.app_code);
		}
		return path;
	}

	/**
	 * Follows the same rule as getLinkPath, with the icon extension added after whichever id is
	 * chosen.
	 */
	private String getSourceImagePath(String uri) {
		String path = FACEBOOK_ICON_BASE + uri + FACEBOOK_ICON_EXT;
		if (mContext.getResources().getBoolean(R.bool.container_used)) {
			path = FACEBOOK_ICON_BASE + mContext.getString(R.string.app_code) + FACEBOOK_ICON_EXT;
		}		
		return path;
	}

	/**
	 * Must run after mFacebook is assigned, because the async runner wraps that client.
	 */
	private void init(Context context) {
		mContext = context;
		
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		
		mPreferences = mContext.getSharedPreferences(FACEBOOK_ADAPTER_PREFERENCE, Context.MODE_PRIVATE);
	}

	/**
	 * Returns an empty string rather than null for a missing key, so a name can be formatted
	 * before one is saved.
	 */
	public String get(String key) {
		return mPreferences.getString(key, "");
	}

	public Context getContext() {
		return mContext;
	}

	public Facebook getFacebook() {
		return mFacebook;
	}

	public boolean isSessionValid() {
		return mFacebook.isSessionValid();
	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException. Only success sends
	 * the message code to the handler. Errors are printed and cancel does nothing, so the caller
	 * gets no message in those cases.
	 */
	public void login(int message_when_complete, Handler handler) {
		mFacebook.authorize((Activity)mContext, new String[] { PERMISSION_PUBLISH }, 
			new Facebook.DialogListener() {
				@Override public void onComplete(Bundle values) {
					Message.obtain(handler, message_when_complete).sendToTarget();					
				}
				@Override public void onFacebookError(FacebookError e) {
					e.printStackTrace();
				}
				@Override public void onError(DialogError e) {
					e.printStackTrace();
				}
				@Override public void onCancel() {
				}
			});
	}
	
	/**
	 * Clears the stored session before the asynchronous logout, so local state is gone even if the
	 * logout reports an error.
	 */
	public void logoutFacebook() {
		removeLoginInformation();
		mAsyncRunner.logout(mContext, new AsyncFacebookRunner.RequestListener() {
			@Override public void onComplete(String response, Object state) {
			}
			@Override public void onFacebookError(FacebookError e, Object state) {
				e.printStackTrace();
			}
			@Override public void onFileNotFoundException(FileNotFoundException e, Object state) {
				e.printStackTrace();
			}
			@Override public void onIOException(IOException e, Object state) {
				e.printStackTrace();
			}
			@Override public void onMalformedURLException(MalformedURLException e, Object state) {
				e.printStackTrace();
			}});
	}

	/**
	 * Lets the client finish the authorization that login started.
	 */
	public void onAuthorizeCallback(int requestCode, int resultCode, Intent data) {
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Removes only these four keys and leaves any other keys in the file.
	 */
	public void removeLoginInformation() {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.remove(Facebook.TOKEN);
		editor.remove(Facebook.EXPIRES);
		editor.remove(NAME);
		editor.remove(ID);
		editor.apply();
	}

	@SuppressLint("CommitPrefEdits")
	public void saveLoginInformation() {
		// Stores the token and expiry first, so they are kept even if the profile lookup below
		// fails.
		updateToken(mContext, mFacebook.getAccessToken(), mFacebook.getAccessExpires());
		
		String response;
		try {
			SharedPreferences.Editor editor = mPreferences.edit();
			response = mFacebook.request("me");
			JSONObject json;
			// Name and id are written only for a non-null response. A JSONException from a missing
			// field skips the commit and leaves the previous values in place.
			if (response != null) {
				json = new JSONObject(mFacebook.request("me"));
				editor.putString(NAME, json.getString("name"));
				editor.putString(ID, json.getString("id"));
				editor.commit();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the stored name, or an empty string, in the description. An IOException is printed and
	 * swallowed, so the caller gets no sign of failure.
	 */
	public void sendFacebookFeed(String uri) {
		Bundle params = new Bundle();
		params.putString("name", mContext.getString(R.string.facebook_app_name));
		params.putString("caption", mContext.getString(R.string.facebook_caption));
		params.putString("description", mContext.getString(R.string.facebook_first_post, get(NAME)));
		params.putString("link", getLinkPath(uri));
		params.putString("source", getSourceImagePath(uri));
		try {
			mFacebook.request("me/feed", params, "POST");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when reading the capture file and posting it both finish without an
	 * IOException.
	 */
	public boolean sendFacebookPhoto(String camera_page_name) {
		boolean success = false;
		
		Bundle params = new Bundle();
		try {
			params.putByteArray("picture", StreamUtils.toByteArray(AppConstants.SHARE_CAPTURE_FILE));
			params.putString("name", camera_page_name);
			mFacebook.request("me/photos", params, "POST");
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return success;
	}
}
