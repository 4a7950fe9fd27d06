/*
 * Concrete book viewer. It inflates the viewer layout, wires up the BookContainer and MainMenu,
 * and routes permission, picture, location and SNS results to them or onto the event bus. Launched
 * with is_from_container true, it builds the viewer at once. Otherwise openLastBook decides, and
 * only a DONE book comes back through openBook, which reinitialises BookConfig before building. An
 * IdleSyncHandler is registered in onResume and unregistered in onPause, and each user interaction
 * is forwarded to it.
 */
package com.taldaro.viewer;


import com.taldaro.travalloon.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.taldaro.db.PhotoDb;
import com.taldaro.event.BusEvents;
import com.taldaro.event.EventBus;
import com.taldaro.event.NoteEvents;
import com.taldaro.sync.IdleSyncHandler;
import com.taldaro.util.PermissionUtils;
import com.taldaro.util.ShareUtils;
import com.taldaro.viewer.events.PermissionRequest;
import com.taldaro.viewer.events.Rating;
import com.taldaro.viewer.main.BookContainer;
import com.taldaro.viewer.quiz.util.QuizPopup;
import com.taldaro.viewer.view.SNSView;
import com.taldaro.viewer.view.menu.MainMenu;
import com.squareup.otto.Subscribe;

public class BookActivity extends AbsBookActivity{

	public static final String EXTRA_IS_FROM_CONTAINER = "is_from_container";
	private BookContainer bookContainer;
	private MainMenu mainMenu;
	private IdleSyncHandler idleSync;

	@Override
	protected void openBook(String bid, String rootDir) {
		BookConfig.init(this, rootDir, bid);

		QuizPopup.init(this);

		setupViewer();
	}

	private void setupViewer(){
		super.setTheme(R.style.LTheme_TravelBook);
		super.setContentView(R.layout.viewer);

		bookContainer = (BookContainer) findViewById(R.id.book_container);
		// Posting defers the window size, the animation and the LayoutInit event until after this
		// setup call has returned.
		bookContainer.post(new Runnable() {
			@Override
			public void run() {
				applyWindowSize();
				bookContainer.setPagingAnimation(getPagingAnimation());

				EventBus.post(new Rating.LayoutInit());
			}
		});

		mainMenu = (MainMenu) findViewById(R.id.main_menu);
		// Uploads the reading state once the reader has been idle for a while.
		idleSync = new IdleSyncHandler(this);
	}

	@Override
	protected void applyPagingAnimation(int pagingAnimation) {
		if(bookContainer != null){
			bookContainer.setPagingAnimation(pagingAnimation);
		}
	}

	@Override
	protected void onPageChanged(int page, String path) {
		// Only non-null picture paths are recorded in PhotoDb for the page and reflected in the
		// menu.
		if(path != null){
			PhotoDb.getInstance(this).insert(BookConfig.BOOK_CODE, page, path);

			mainMenu.updatePageInfo(page);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are routed; request codes other than the two below are ignored.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode){
				// Location data returned to the main menu
				case 9000 :
					if(data != null) {
						mainMenu.setLocationData(data);
					}
					break;
				// SNS authorization result
				case 32665 :
					SNSView snsView = (SNSView) findViewById(R.id.sns_popup);
					snsView.onAuthorizeCallback(requestCode, resultCode, data);
					break;

			}
		}
	}

	@Override
	public void onBackPressed(){
		// Back first closes any open menu popups and falls through to the default handling only
		// when none is open.
		if(mainMenu != null && mainMenu.hasOpenedPopup()){
			mainMenu.closePopups();
		}else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Registering before openLastBook lets a BidClose it posts reach onDownloadShow and finish
		// this activity.
		EventBus.register(this);

		if(getIntent() != null){
			if(getIntent().getBooleanExtra(EXTRA_IS_FROM_CONTAINER, false)) {
				setupViewer();
			}else{
				// When openLastBook does not reach openBook, setupViewer never runs and
				// bookContainer, mainMenu and idleSync stay null. The null checks in the lifecycle
				// methods rely on this.
				openLastBook();
			}
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

		EventBus.unregister(this);
	}

	@Subscribe
	public void onDownloadShow(BusEvents.BidClose bidClose) {
		finish();
	}

	@Override
	public void onPause(){
		super.onPause();

		if(bookContainer != null) {
			bookContainer.onPause();
		}
		if(idleSync != null) {
			idleSync.unregister();
		}
	}

	@Subscribe
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissions(PermissionRequest.PermissionRecord permissionRecord) {
		// requestPermissions exists only from API 23. The result comes back through
		// onRequestPermissionsResult with the same request code.
		requestPermissions(permissionRecord.permission, permissionRecord.requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
		@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the first grant result is checked. A grant starts the follow-up for its request
		// code: a location event, a new audio note or taking a picture.
		if(grantResults.length > 0
			&& grantResults[0] == PackageManager.PERMISSION_GRANTED){
			switch (requestCode) {
				case PermissionUtils.REQ_ACCESS_LOCATION :
					EventBus.post(new PermissionRequest.LocationGranted());
					break;
				case PermissionUtils.REQ_RECORDING_AUDIO :
					EventBus.post(new NoteEvents.RecordNoteNew());
					break;
				case PermissionUtils.REQ_WRITE_EXTERNAL_STORAGE :
					ShareUtils.takePicture(this);
					break;
			}
		}

		if(grantResults.length > 0
			&& grantResults[0] == PackageManager.PERMISSION_DENIED){
			Toast.makeText(this, R.string.runtime_permission_has_been_denied,
				Toast.LENGTH_LONG).show();
		}else if(grantResults.length == 0){
			Toast.makeText(this, R.string.runtime_permission_check_settings,
				Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if(bookContainer != null) {
			bookContainer.onResume();
		}
		if(idleSync != null) {
			idleSync.register();
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Each interaction is passed on so the idle handler can measure idleness from the latest
		// touch or key.
		if(idleSync != null) {
			idleSync.onUserInteraction();
		}
	}



}
