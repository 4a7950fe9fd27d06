/*
 * Base for reading-content fragments that share access-code state across instances. The
 * access-code list and the per-code caches of content lists and partner info are static, so every
 * subclass instance sees the same data. onCreate sets up the loading dialog, the API wrapper and
 * the code store, and fills the static state only while it is still null. Adding or removing a
 * code goes through the persistent store and takes the list it returns as the new in-memory list.
 * Network calls are forwarded to the API wrapper with the caller's listener.
 */
package com.taldaro.read;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.taldaro.BaseFragment;
import com.taldaro.activation.AccessCodeStore;
import com.taldaro.activation.ActivationApi;
import com.taldaro.container.model.BookInfo;
import com.taldaro.container.model.PartnerInfo;
import com.taldaro.container.model2.DownloadModels;
import com.taldaro.m.model.IntentHolders;
import com.taldaro.view.ImmersiveSpinnerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public abstract class BaseContentFragment extends BaseFragment {
	/**
	 * Null means the list has not been loaded yet; clearAccessCodeCache sets it back to null so
	 * the next onCreate reloads it from the store.
	 */
	private static ArrayList<String> accessCodes;
	private static HashMap<String, PartnerInfo> codeInfoCache;
	private static HashMap<String, ArrayList<BookInfo>> contentListCache;
	
	private Context activity;
	private ImmersiveSpinnerDialog loadingDialog;
	private ActivationApi contentApi;
	private AccessCodeStore accessCodeStore;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		
		loadingDialog = new ImmersiveSpinnerDialog(activity);
		
		contentApi = new ActivationApi(activity);
		
		accessCodeStore = new AccessCodeStore(activity);
		// Reloaded only while null, so later fragments reuse the list already held in memory.
		if (accessCodes == null) {
			accessCodes = accessCodeStore.getAccessCodes();
		}
		
		if (contentListCache == null) {
			contentListCache = new HashMap<>();
		}
		
		if (codeInfoCache == null) {
			codeInfoCache = new HashMap<>();
		}
	}
	
	protected void clearAccessCodeCache() {
		accessCodes = null;
	}
	
	protected int
	getScreenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		// Assumes the host context is an Activity and that onCreate has already stored it.
		Activity activity = (Activity) this.activity;
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
	
	protected void clearAccessCodeStore() {
		accessCodeStore.clearAccessCode();
	}
	
	protected boolean hasAccessCodes() {
		return accessCodes != null && accessCodes.size() > 0;
	}
	
	protected ArrayList<String> getAccessCodes() {
		return accessCodes;
	}
	
	protected String getAccessCode(int which) {
		// Returns null rather than throwing when the list is missing or the index is past its end;
		// for example, with 2 codes, which = 2 gives null.
		return accessCodes != null && accessCodes.size() > which ? accessCodes.get(which) : null;
	}
	
	protected void showLoadingDialog() {
		Dialog dialog = loadingDialog;
		if (dialog != null && !dialog.isShowing()) {
			loadingDialog.show();
		}
	}
	
	protected void dismissLoadingDialog() {
		Dialog dialog = loadingDialog;
		if (dialog != null && dialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	protected void reportError(int error_code) {
		if (contentApi != null) {
			contentApi.handleError(error_code);
		}
	}
	
	protected boolean hasContentList(String access_code) {
		ArrayList<BookInfo> list =
				contentListCache == null ? null : contentListCache.get(access_code);
		// An empty cached list counts the same as no entry.
		return list != null && list.size() > 0;
	}
	
	protected BookInfo getCachedContent(String access_code, int position) {
		if (contentListCache != null) {
			ArrayList<BookInfo> list = contentListCache.get(access_code);
			if(list != null && list.size() > position) {
				return list.get(position);
			}
		}
		
		return null;
	}
	
	protected HashMap<String, ArrayList<BookInfo>> getContentListCache() {
		return contentListCache;
	}
	
	protected HashMap<String, PartnerInfo> getCodeInfoCache() {
		return codeInfoCache;
	}
	
	protected ArrayList<BookInfo> getCachedContentList(String access_code) {
		return contentListCache.get(access_code);
	}
	
	protected void loadContentList(String access_code, ActivationApi.ResultListener listener) {
		if (contentApi != null) {
			contentApi.getContentList(access_code, listener);
		}
	}
	
	protected void activateAccessCode(String access_code, ActivationApi.ResultListener listener) {
		if (contentApi != null) {
			contentApi.activateCode(access_code, listener);
		}
	}
	
	protected void downloadXml(String url,
							   String partnerId,
							   ActivationApi.ResultListener listener) {
		if (contentApi != null) {
			contentApi.getDownloadXml(partnerId, url, listener);
		}
	}
	
	protected void cacheCodeInfo(String access_code, PartnerInfo codeInfo) {
		if (codeInfoCache != null) {
			codeInfoCache.put(access_code, codeInfo);
		}
	}
	
	protected boolean hasAccessCode(String accessCode) {
		return accessCodes != null && accessCodes.contains(accessCode);
	}
	
	protected boolean hasAccessCodeAt(int position) {
		return accessCodes != null && accessCodes.size() > position;
	}
	
	protected void addAccessCodes(ArrayList<String> codes) {
		for(int index = 0; index < codes.size(); index++) {
			String accessCode = codes.get(index).toUpperCase(Locale.US);
			// Each code is upper-cased first, and the store's returned list replaces the in-memory
			// one after every addition, so the last call decides the result.
			accessCodes = accessCodeStore.addAccessCode(accessCode);
		}
	}
	
	protected void cacheContentList(String access_code, ArrayList<BookInfo> contentList) {
		if (contentListCache != null) {
			contentListCache.put(access_code, contentList);
		}
	}
	
	protected void
	saveAccessCode(String accessCode, ArrayList<BookInfo> contentList, PartnerInfo codeInfo) {
		if (accessCodeStore == null || contentListCache == null ||
		    codeInfoCache == null || accessCode == null) {
			return;
		}
		// Upper-casing in Locale.US makes "ab12" and "AB12" the same cache key regardless of the
		// device language.
		accessCode = accessCode.toUpperCase(Locale.US);
		accessCodes = accessCodeStore.addAccessCode(accessCode);
		contentListCache.put(accessCode, contentList);
		codeInfoCache.put(accessCode, codeInfo);
	}
	
	protected void removeAccessCode(String accessCode) {
		if (accessCodeStore != null && contentListCache != null && accessCode != null) {
			accessCodes = accessCodeStore.removeAccessCode(accessCode);
			// Entries are set to null rather than removed, so hasContentList and getCachedContent
			// then report nothing for that code.
			contentListCache.put(accessCode, null);
			codeInfoCache.put(accessCode, null);
		}
		
		if (codeInfoCache != null) {
			codeInfoCache.put(accessCode, null);
		}
	}
	
	protected int indexOfAccessCode(String accessCode) {
		if(accessCodes != null) {
			for(int index = 0; index < accessCodes.size(); index++) {
				// Compares exactly, without upper-casing, so the caller must pass the stored form;
				// a null accessCode with a non-empty list throws NullPointerException.
				if(accessCode.equals(accessCodes.get(index))) {
					return index;
				}
			}
		}
		
		return -1;
	}
	
	public abstract void onDownloadRequestFromDialog(DownloadModels.AccessInfo request);
	
	public abstract void onShowDownloadDialog(IntentHolders.ContentVcPurchase event);
}
