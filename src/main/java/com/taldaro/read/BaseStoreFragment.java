/*
 * Loads the book store catalogue, groups its books by category id, and hands the result to the
 * subclass hooks. loadStore either reuses the static contentsByCategory and categories kept from
 * an earlier view, or calls requestStore. requestStore caches the raw response, runs the three
 * parsers, then mergeCategoryContents and addFreeCategory, and finally onDataReady. Both
 * collections are static, so every instance shares them: onViewCreated creates them, and
 * onDestroyView drops them unless keepData is set. purchasableBids is rebuilt for each view from
 * the paid books.
 */
package com.taldaro.read;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import com.taldaro.BaseFragment;
import com.taldaro.cache.CacheHelper;
import com.taldaro.cache.UrlUtils;
import com.taldaro.device.NetworkUtils;
import com.taldaro.container.model.BookInfo;
import com.taldaro.container.model2.DownloadModels;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.JsonParser;
import com.taldaro.api.UserApi;
import com.taldaro.m.model.IntentHolders;
import com.taldaro.media.InputValidator;
import com.taldaro.media.ToastHelper;
import com.taldaro.model.Category;
import com.taldaro.read.adapter.StoreHelper;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.wrapper.VolleyRequests;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseStoreFragment extends BaseFragment
		implements StoreHelper.InAppSetUpListener {
	
	/**
	 * Keys of the two arrays that parseContents and parseCategories require; a missing key makes
	 * that parser return false.
	 */
	private static final String CONTENT_LIST_KEY = "content_list";
	private static final String CATEGORY_LIST_KEY = "category_list";
	
	/**
	 * Synthetic category ids used as keys in contentsByCategory: 0 holds every listed book and 1
	 * only the free ones, both filled by copying from the real category lists.
	 */
	private static final int SHELF_TAB = 0;
	private static final int REDEEM_TAB = 1;
	
	/**
	 * Static, so the catalogue outlives one view when keepData is true; it is null between a
	 * destroyed view and the next onViewCreated.
	 */
	private static SparseArray<ArrayList<BookInfo>> contentsByCategory;
	private static ArrayList<Category> categories;
	
	private static boolean keepData = false;
		
	/**
	 * Lowercased bids of paid books; a new list is made in each onViewCreated, so it must be
	 * refilled by parsing or by addBidsFromContents.
	 */
	private ArrayList<String> purchasableBids;
	
	/**
	 * Banners read from adbanner_list, copied onto the all-books category and the free category
	 * once those are built.
	 */
	private Category allBanner;
	private Category freeBanner;
	
	private Context context;
	private ImmersiveSpinnerDialog loadingDialog;

	
	
	
	protected abstract boolean onDataReady();
	
	protected abstract void onSearchResults(String string, ArrayList<BookInfo> list);
	
	/**
	 * In-app callbacks
	 */
	
	public abstract void onShowDownloadDialog(IntentHolders.ContentVcPurchase holder);
	
	public abstract void onProductInformationReady(DownloadModels.ProductInfoHolder productInfoHolder);

	public abstract void onValloonCardsDataReady(ArrayList<String> cardList);
	
	/**
	 * Instance methods
	 */
		
	private void addBidIfPaid(BookInfo book) {
		// Free books and books without a bid are skipped; a bid of "AbC" is stored as "abc".
		if (!book.isFree && book.bid != null) purchasableBids.add(book.bid.toLowerCase(Locale.US));
	}
	
	private void addBidsFromContents() {
		if (contentsByCategory != null) {
			for (int i = 0; i < contentsByCategory.size(); i++) {
				int key = contentsByCategory.keyAt(i);
				// Keys 0 and 1 only hold copies of books from the real categories, so skipping
				// them stops the same bid from being added again.
				if (key != SHELF_TAB && key != REDEEM_TAB) {
					ArrayList<BookInfo> contents = contentsByCategory.valueAt(i);
					Iterator<BookInfo> iterator = contents.iterator();
					while (iterator.hasNext()) {
						BookInfo book = iterator.next();
						addBidIfPaid(book);
					}
				}
			}
		}
	}
	
	private void clearAll() {
		// Needs onViewCreated to have run, since both collections are null before it, and after
		// onDestroyView without keepData.
		contentsByCategory.clear();
		categories.clear();
	}
	
	private int getLastCategoryIndex() {
		// The saved index is used as is only when InputValidator.isKorean() is true; otherwise it
		// is replaced by the position of the FOOTPRINT_C_ID category, or 0 if that is absent, and
		// saved back.
		int index = ReadPrefs.getLastIndex(context, ReadPrefs.STORE_LAST_CATEGORY);

		if (!InputValidator.isKorean()) {
			index = categories.indexOf(new Category(ReadConstants.FOOTPRINT_C_ID));
			if (index == -1) index = 0;
			
			ReadPrefs.setLastIndex(context, ReadPrefs.STORE_LAST_CATEGORY, index);
		}
		
		return index;
	}
	
	private boolean isDataReady() {
		return contentsByCategory != null && categories != null;
	}

	protected SparseArray<ArrayList<BookInfo>> getContentsByCategory() {
		return contentsByCategory;
	}

	protected Category getSelectedCategory() {
		int index = getLastCategoryIndex();
		
		// Null when the saved index is past the end, for example index 5 with only 3 categories.
		return categories != null && categories.size() > index ? categories.get(index) : null;
	}

	protected int getScreenWidth() {
	 	DisplayMetrics metrics = new DisplayMetrics();
	 	// Needs the host to be an Activity, as context comes from getActivity() in onCreate.
	 	Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
	 	display.getMetrics(metrics);
	 	
	 	return metrics.widthPixels;
	}

	protected void dismissLoading() {
		// isAdded keeps the dialog from being touched once the fragment has left its activity.
		if (isAdded() && loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}		
	}

	protected boolean isKeepData() {
		return keepData;
	}

	protected void loadValloonCards() {
		// Errors are ignored and an empty body is dropped, so onValloonCardsDataReady only fires
		// with parsed data; offline, only a network toast is shown.
		if (NetworkUtils.isConnected(context)) {
			UserApi.requestValloonCards(context, UserPrefs.get(context), new ApiRequests.ResponseCallback() {

				@Override
				public void onError(int code, String msg) { /* Do nothing */ }

				@Override
				public void onSuccess(String json) {
					if (!TextUtils.isEmpty(json)) {
						ArrayList<String> cardList = JsonParser.parseValloonCards(json);
						
						onValloonCardsDataReady(cardList);
					}
				}
				
			});
		} else {
			ToastHelper.networkError(context);
		}
	}

	protected void mergeCategoryContents() {
		if (categories != null && contentsByCategory != null) {
			if (contentsByCategory.get(SHELF_TAB) == null)
				contentsByCategory.put(SHELF_TAB, new ArrayList<BookInfo>());

			// Index 0 is the all-books category with id 0, whose list is still empty here, so it
			// adds nothing. With [All, A, B, C] and no books for B, B is removed and C shifts to
			// index 2, which the loop then visits.
			for (int i = 0; i < categories.size(); i++) {
				Category category = getCategory(i);
				ArrayList<BookInfo> books = contentsByCategory.get(category.id);
				
				if (books != null) {
					for (int k =  0; k < books.size(); k++) {
						BookInfo book = books.get(k);
						
						contentsByCategory.get(SHELF_TAB).add(book);
					}
				} else {
					categories.remove(i);
					// The next category moved into this index
					i--;
				}
			}
		}

		// The banner goes to index 0, the all-books category that parseCategories put first.
		if (allBanner != null && categories != null) {
			categories.get(SHELF_TAB).banner = allBanner.banner;
			categories.get(SHELF_TAB).bannerLink = allBanner.bannerLink;
		}
	}

	protected void addFreeCategory() {
		if (categories != null && contentsByCategory != null) {
			// Appended last, so the banner step below finds it at the final index.
			categories.add(
				new Category(
					REDEEM_TAB, 
					context.getString(R.string.category_list_free),
					R.drawable.category_list_logo_free
				)
			);

			if (contentsByCategory.get(REDEEM_TAB) == null) {
				contentsByCategory.put(REDEEM_TAB, new ArrayList<BookInfo>());
			}

			// Reads the merged list under id 0, so this must run after mergeCategoryContents; the
			// free list gets every book whose isFree is set.
			ArrayList<BookInfo> books = contentsByCategory.get(getCategory(SHELF_TAB).id);
			if (books != null) {
				for (int k = 0; k < books.size(); k++) {
					BookInfo book = books.get(k);
					
					if (book.isFree) {
						contentsByCategory.get(REDEEM_TAB).add(book);
					}
				}
			}
		}

		if (freeBanner != null && categories != null) {
			categories.get(categories.size() - 1).banner = freeBanner.banner;
			categories.get(categories.size() - 1).bannerLink = freeBanner.bannerLink;
		}
	}

	protected void showLoading() {
		if (isAdded() && loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}
	
	/**
	 * Parsing initial response
	 */
	
	protected boolean parseStoreResponse(String response) {
		// The parsers run in the order contents, categories, banners and stop at the first
		// failure; JSON errors and null pointers both give false.
		boolean success = false;
		
		try {
			JSONObject json = new JSONObject(response);
			if (parseContents(json) && parseCategories(json) && parseAdBanners(json)) {
				success = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return success;
	}
	
	/**
	 * Getter and setter
	 */
	
	protected Category getCategory(int index) {
		// Null for an index past the end, or while categories is null.
		return categories != null && categories.size() > index ? categories.get(index) : null;
	}	

	protected int indexOfCategory(int id) {
		// Position found with a probe Category built from the id alone; the result is 0, not -1,
		// while categories is null.
		return categories != null ? categories.indexOf(new Category(id)) : 0;
	}

	protected void setKeepData(boolean flag) {
		// Static like the data it protects, so a flag set by one instance applies to all.
		keepData = flag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = getActivity();
		loadingDialog = new ImmersiveSpinnerDialog(context);		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Without keepData the shared catalogue is dropped, so the next view starts empty and
		// loadStore has to fetch it again.
		if (!keepData) {
			contentsByCategory = null;
			categories = null;
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Kept collections are reused, which lets loadStore serve them without a request.
		if (contentsByCategory == null) contentsByCategory = new SparseArray<>();
		if (categories == null) categories = new ArrayList<>();
		
		purchasableBids = new ArrayList<>();
	}
	
	protected ArrayList<Category> getCategories() {
		return categories;
	}
	
	protected ArrayList<String> getBids() {
		return purchasableBids;
	}
	
	/**
	 * Getter and setter
	 */
	
	protected BookInfo findContent(int cid, String bid) {
		ArrayList<BookInfo> books = getContents(cid);
		if (books != null) {
			// Matched through a probe BookInfo built from the bid; null when the category or the
			// book is absent.
			int index = books.indexOf(new BookInfo(bid));
			
			return index > -1 ? books.get(index) : null;
		}
		
		return null;
	}
	
	protected ArrayList<BookInfo> getContents(int cid) {
		return contentsByCategory != null ? contentsByCategory.get(cid) : null;
	}
	
	/**
	 * Request and parsing methods
	 */
	
	protected void requestStore(final String url) {
		if (NetworkUtils.isConnected(context)) {
			// Cleared before the request because the parsers append to the shared collections.
			clearAll();

			VolleyRequests.request(
				context, 
				0, 
				url, 
				new VolleyRequests.ResponseCallback() {

					@Override
					public void onResponse(String response) {
						// isAdded skips the work once the fragment has left its activity, since
						// the parsers use its context.
						if (!TextUtils.isEmpty(response) && isAdded()) {
							// Cached under its URL before parsing, even if parsing then fails;
							// loadStore checks the age of this entry.
							CacheHelper.set(context, url, response);

							if (parseStoreResponse(response)) {
								// The shelf list must exist before addFreeCategory filters it.
								mergeCategoryContents();
								addFreeCategory();

								onDataReady();
							}
						}
					}

				},
				new VolleyRequests.ErrorCallback() {
					
					@Override
					public void onError(String response) {
						Toast.makeText(context, R.string.request_timeout_error, Toast.LENGTH_LONG).show();
					}

				}
			);
		} else {
			ToastHelper.networkError(context);
		}	
	}
	
	protected void loadStore(boolean forceRefresh) {
		String language = Locale.getDefault().getLanguage();
		String url = StoreHelper.getStoreUrl(language);
		
		boolean hasData = false;
		// Cached response is valid for one day
		if (!forceRefresh && !TextUtils.isEmpty(CacheHelper.get(context, url, 86400000L)) 
				&& keepData && isDataReady()) {
			// The cached string only proves a fetch within the day; the books come from the kept
			// static collections, and bids are collected again because purchasableBids was
			// recreated.
			addBidsFromContents();
			hasData = onDataReady();
		}
		
		// A false from onDataReady also leads to a fresh request.
		if (!hasData) requestStore(url);
	}
	
	protected boolean parseAdBanners(JSONObject json) {
		boolean success = true;
		
		try {
			// A missing adbanner_list counts as success, but if it is present, a missing all or
			// free object throws and gives false.
			if (json.has("adbanner_list")) {
				JSONObject adbanner = json.getJSONObject("adbanner_list");
				
				if (adbanner != null) {
					JSONObject bannerAll = adbanner.getJSONObject("all");
					JSONObject bannerFree = adbanner.getJSONObject("free");

					if (bannerAll != null) {
						allBanner = new Category(bannerAll);
					}

					if (bannerFree != null) {
						freeBanner = new Category(bannerFree);
					}
				}
			}
		} catch (JSONException e) {
			success = false;
			e.printStackTrace();
		}
		
		return success;
	}
	
	protected boolean parseCategories(JSONObject json) {
		boolean success = false;
		
		try {
			JSONArray array = json.getJSONArray(CATEGORY_LIST_KEY);
			// An empty array adds nothing, not even the all-books category, yet it still counts as
			// success.
			if (array != null && array.length() > 0) {
				int length = array.length();

				// The all-books category goes first, at index SHELF_TAB, which
				// mergeCategoryContents and addFreeCategory rely on.
				categories.add(
					new Category(
						SHELF_TAB, 
						context.getString(R.string.category_list_all),
						R.drawable.category_list_logo_all
					)
				);

				for (int i = 0; i < length; i++) {
					JSONObject category = array.getJSONObject(i);
					if (category != null) {
						categories.add(new Category(category));
					}
				}
			}
			
			success = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	protected boolean parseContents(JSONObject json) {
		boolean success = false;
		
		try {
			// getJSONArray throws when the key is absent, which gives false.
			JSONArray array = json.getJSONArray(CONTENT_LIST_KEY);
			if (array != null && array.length() > 0) {
				int length = array.length();

				for (int i = 0; i < length; i++) {
					JSONObject content = array.getJSONObject(i);
					if (content != null) {
						BookInfo book = new BookInfo(content);
						
						// Create new array list at null key
						if (contentsByCategory.get(book.cid) == null) {
							contentsByCategory.put(book.cid, new ArrayList<BookInfo>());
						}
						
						contentsByCategory.get(book.cid).add(book);
						addBidIfPaid(book);
					}
				}
			}
			
			success = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	
	/**
	 * Search
	 */

	protected void searchStore(final String keyword) {
		if (NetworkUtils.isConnected(context)) {
			showLoading();

			// The keyword is appended raw, and the whole URL is then passed to UrlUtils.encode.
			String searchUrl = StoreHelper.STORE_SEARCH_URL + keyword;
			String url = UrlUtils.encode(searchUrl);
			VolleyRequests.request(
				context, 
				0,
				url,
				new VolleyRequests.ResponseCallback() {

					@Override
					public void onResponse(String response) {
						ArrayList<BookInfo> searchResults = JsonParser.parseSearchContentItems(response);
						onSearchResults(keyword, searchResults);
						// The loading dialog is dismissed on both the response and the error path.
						dismissLoading();
					}

				}, 
				new VolleyRequests.ErrorCallback() {

					@Override
					public void onError(String response) {
						Toast.makeText(context, R.string.request_timeout_error, Toast.LENGTH_LONG).show();
						dismissLoading();
					}

				}
			);
		} else {
			Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
		}
	}

}
