/*
 * Acts as the base activity of the book viewer. It sets up BookConfig from the launch extras,
 * restores and saves the last read page through LastPageDb, and keeps static state about the
 * current viewer instance. onCreate configures the book before super.onCreate and then gives
 * PageManager the stored page. onPause saves the page and the last-read record, and onDestroy
 * releases the shared page and paging handlers. When an instance is destroyed without finishing,
 * the rotated flag tells the next onCreate to ignore the start page and page range extras.
 * Subclasses supply the paging animation, book opening and page-change handling.
 */
package com.taldaro.viewer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.taldaro.AppConstants;
import com.taldaro.db.Book;
import com.taldaro.db.DownloadStore;
import com.taldaro.db.LastPageDb;
import com.taldaro.downloader.DownloadStatus;
import com.taldaro.event.BusEvents;
import com.taldaro.event.EventBus;
import com.taldaro.util.ShareUtils;
import com.taldaro.viewer.data.PageBitmapCache;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.data.PagingHandler;
import com.taldaro.viewer.quiz.util.QuizPopup;
import com.taldaro.viewer.video.VideoHistory;
import com.taldaro.wrapper.CrashReporter;

import java.io.File;
import java.util.ArrayList;

/**
 * Base {@link Activity} of the book viewer. Restores the last read page through
 * {@link PageManager}, tracks whether the viewer is running or rotated and
 * reacts to changes of the paging preferences.
 */
public abstract class AbsBookActivity extends AppCompatActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, so suicide reaches only a live instance.
	 */
	private static AppCompatActivity activity;
	private static boolean running;
	/**
	 * True after an instance was destroyed without finishing, as in a configuration change; false
	 * after a real finish.
	 */
	private static boolean rotated;
	private static long startTime;

	private PageManager pageView;

	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener
		= (sharedPreferences, key) -> {
		// Only the paging animation preference is handled. Cached page bitmaps are released before
		// the new animation is applied.
		if(PREF_PAGING_ANIMATION.equals(key)){
			PageBitmapCache.release();
			applyPagingAnimation(getPagingAnimation());
		}
	};

	protected abstract void applyPagingAnimation(int pagingAnimation);
	
	/**
	 * Returns true if the activity is rotated.
	 * @return true if the activity is rotated, false if not rotated
	 */
	public static boolean isRotated(){
		return rotated;
	}
	
	/**
	 * Returns true if the activity is running.
	 * @return true if the activity is running, false if not running
	 */
	public static boolean isRunning(){
		return running;
	}
	
	/**
	 * Finishes the running activity, if any.
	 */
	public static void suicide(){
		if(activity != null){
			activity.finish();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result of taking a picture
		if (requestCode == ShareUtils.REQUEST_TAKE_PICTURE) {
			String path = ShareUtils.getCurrentPicturePath();

			if (!TextUtils.isEmpty(path)) {
				if (resultCode == Activity.RESULT_OK) {
					scanMediaFile(path);

					// On success the new picture path goes to the subclass with the current page.
					// Otherwise the file at that path is deleted if it exists.
					onPageChanged(pageView.getPageNumber(), path);
				} else {
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		Intent intent = getIntent();

		String distDir = intent.getStringExtra("book_base_dir");
		String bid = intent.getStringExtra("bid");

		int lastPage = intent.getIntExtra("max_page", -1);
		int startPage = intent.getIntExtra("start_page", -1);

		// BookConfig is reinitialised only when both extras are present and name a book other than
		// the current BOOK_CODE.
		if(distDir != null && bid != null && !bid.equals(BookConfig.BOOK_CODE)) {
			BookConfig.init(this, distDir, bid);
		}

		BookConfig.BLIND_MODE = intent.getBooleanExtra("blind_mode", false);

		// A recreated activity receives the same intent extras, so the start page and the page
		// range are skipped after a rotation. This keeps the page the reader had moved to.
		if(startPage != -1 && !rotated) {
			storePage(startPage);
		}

		if(lastPage != -1 && !rotated) {
			BookConfig.setPageRange(lastPage);
		}

		BookConfig.setOrientation(this);

		QuizPopup.init(this);
		super.onCreate(savedInstanceState);
		CrashReporter.init(this, BookConfig.BOOK_CODE, BookConfig.BOOK_NAME);
		pageView = PageManager.getInstance(this);
		// storePage above runs first, so a start_page extra becomes the page read back here.
		pageView.setPageNumber(loadSavedPage());
		startTime = System.currentTimeMillis();
		running = true;
		activity = this;

		registerPreferenceListener();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

		CrashReporter.release(this);

		PagingHandler.getInstance(this).release();
		PageManager.getInstance(this).release();
		unregisterPreferenceListener();

		// A finishing activity clears the shared bitmap and video caches and resets rotated.
		// Otherwise it is being recreated, and rotated is set for the next onCreate.
		if(isFinishing()){
			PageBitmapCache.release();
			VideoHistory.release();

			rotated = false;
		}else{
			rotated = true;
		}
		running = false;
		activity = null;
	}

	@Override public void onPause() {
		super.onPause();

		saveCurrentPage();

		updateLastRead();

		// In landscape, the page manager's current pages-per-view is written back to the
		// preferences.
		if (pageView != null && pageView.isLandscape()) {
			syncPagePerView();
		}
	}
	
	/** Returns the number of last read page. */
	protected int loadSavedPage() {
		return LastPageDb.getInstance(this).get(getBookKey());
	}

	protected void registerPreferenceListener(){
		if(preferenceListener != null) {
			PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(preferenceListener);
		}
	}
	
	/** Stores {@code page} as the last read page. */
	protected void storePage(int page) {
		// Nothing is stored while no book code is configured.
		if(BookConfig.BOOK_CODE != null) {
			LastPageDb.getInstance(this).set(getBookKey(), page);
		}
	}

	protected int getPagingAnimation(){
		// Signed mode 100 forces 1001 unless LAUNCH_MODE is 1001. Otherwise the preference gives
		// 1000 when true and 1001 when false or absent, and landscape always ends at 1001. For
		// example, another signed mode, the preference true and portrait give 1000.
		boolean isLite = AppConstants.getSignedMode(this) == 100;
		boolean isCover = BookConfig.LAUNCH_MODE == 1001;
		int animation;
		if (isLite && !isCover) {
			animation = 1001;
		} else {
			animation = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean(PREF_PAGING_ANIMATION, false) ?
				1000 : 1001;
		}

		if (pageView != null &&
			pageView.getOrientaion() == Configuration.ORIENTATION_LANDSCAPE) {
			animation = 1001;
		}

		return animation;
	}

	protected String getBookKey(){
		// Blind mode stores its page under the book code plus BLIND, so each mode keeps its own
		// last page; for example, code B12 becomes B12BLIND.
		if(BookConfig.BLIND_MODE){
			return BookConfig.BOOK_CODE+"BLIND";
		}else{
			return BookConfig.BOOK_CODE;
		}
	}

	protected int getPagePerView(){
		// Defaults to 2 when the preference was never written.
		return PreferenceManager.getDefaultSharedPreferences(this)
			.getInt(PREF_PAGE_PER_VIEW, 2);
	}

	protected void syncPagePerView() {
		// Stores 1 when there is no page manager.
		setPagePerView(pageView != null ? pageView.getPagePerView() : 1);
	}

	protected void saveCurrentPage(){
		// Saves page 0 when there is no page manager.
		int page = pageView != null ? pageView.getPageNumber() : 0;
		if(BookConfig.BOOK_CODE != null) {
			LastPageDb.getInstance(this).set(getBookKey(), page);
		}
	}

	/** Applies the stored pages-per-view setting as the window size of the page manager. */
	protected void applyWindowSize(){
		if(pageView != null){
			pageView.setWindowSize(getPagePerView());
		}
	}

	protected void unregisterPreferenceListener(){
		if(preferenceListener != null) {
			PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(preferenceListener);
		}
	}

	/** Updates the last read record of the current book. */
	protected void updateLastRead() {
		DownloadStore.getInstance(this).updateLastRead(BookConfig.BOOK_CODE);
	}

	private void scanMediaFile(String path) {
		if (path != null) {
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

			mediaScanIntent.setData(Uri.fromFile(new File(path)));

			sendBroadcast(mediaScanIntent);
		}
	}	
	
	/** Opens the book with given {@code bid} and {@code rootDir} */
	protected abstract void openBook(String bid, String rootDir);
	
	protected abstract void onPageChanged(int page, String path);

	protected void setPagePerView(int value){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREF_PAGE_PER_VIEW, value);
		// apply commits the value to memory at once and writes it to disk asynchronously.
		editor.apply();
	}

	protected void openLastBook(){
		// Only the first row of select(0) is used. DONE opens it through openBook, REQUEST and
		// IN_PROGRESS post BidClose, and PENDING, FAILED and CANCELED post ItemStart. An empty or
		// null result posts a PackageEvent instead.
		ArrayList<Book> books = DownloadStore.getInstance(this).select(0);

		if(books != null && books.size() > 0){
			Book book = books.get(0);

			switch (DownloadStatus.get(book.STATUS)){
				case DONE :
					String bid = book.BID;
					openBook(bid, AppConstants.getBookDir(book.STORAGE, bid,
						book.XML_URL));
					break;
				case REQUEST:
				case IN_PROGRESS:
					EventBus.post(new BusEvents.BidClose(book.BID));
					break;
				case PENDING:
				case FAILED:
				case CANCELED:
					EventBus.post(new BusEvents.ItemStart(book));
					break;
				default:
					break;
			}

		}else{
			EventBus.post(new BusEvents.PackageEvent(this, getPackageName()));
		}
	}

	private static final String PREF_PAGE_PER_VIEW = "page_per_view";
	private static final String PREF_PAGING_ANIMATION = "paging_animation";
}
