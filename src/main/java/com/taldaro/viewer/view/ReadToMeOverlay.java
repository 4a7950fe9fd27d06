/*
 * Plays a page's read-to-me audio and can turn pages on its own. onNewPage collects the auto-play
 * audio for the single page, or for the left and right pages, and plays the first clip. When there
 * is no audio and auto turn is on, it schedules a jump through pageHandler. When a clip ends,
 * onAudioPlayingCompleted moves from left-page audio to right-page audio or posts a PageJump. A
 * PagingInterrupt, such as the one DrawingOverlay posts on attach, blocks these automatic jumps
 * until the next onNewPage. Both flags are kept in the default shared preferences.
 */
package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.BookPageData;
import com.taldaro.viewer.data.MediaPlayback;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.events.Locks;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.view.audio.AudioFragment;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Generic ReadToMe Overlay view.
 * 
 */
public abstract class ReadToMeOverlay extends OrientedAlignedPanel {
	public static final String PREF_READ_TO_ME = "read_to_me";
	public static final String PREF_AUTO_PAGE_TURN = "auto_page_turn";
	/**
	 * Wait before an automatic turn on a page that has no audio.
	 */
	private static final int AUTO_TURN_DELAY_MS = 3000;

	/**
	 * arg1 is the target page and arg2 the page to report as the previous one (-1 from onNewPage).
	 * The jump is dropped past the last page or after a PagingInterrupt.
	 */
	private Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 < BookConfig.PAGES && !pagingInterrupted) {
				EventBus.post(new States.PageJump(msg.arg1, msg.arg2));
			}
		}
	};
	private boolean readToMe;
	private SharedPreferences prefs;
	private boolean autoTurn;
	/**
	 * Set by Locks.PagingInterrupt and reset on every onNewPage.
	 */
	private boolean pagingInterrupted = false;
	/**
	 * Audio names for the left page, or for the only page in one-page view, refilled by each
	 * onNewPage.
	 */
	private ArrayList<String> leftPageAudio;
	/**
	 * Filled only in two-page view. One-page view clears it and leaves it empty or null.
	 */
	private ArrayList<String> rightPageAudio;

	public ReadToMeOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		readToMe = prefs.getBoolean(PREF_READ_TO_ME, false);
		autoTurn = prefs.getBoolean(PREF_AUTO_PAGE_TURN, false);

	}

	/**
	 * Compares each name's MediaPlayback path with the finished clip's path and skips null
	 * entries.
	 */
	private boolean isLeftPageAudio(String path) {
		if (leftPageAudio != null) {
			for (String audioFile : leftPageAudio) {
				if (audioFile != null && MediaPlayback.getAudioPath(audioFile).equals(path)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isRightPageAudio(String path) {
		if (rightPageAudio != null) {
			for (String audioFile : rightPageAudio) {
				if (audioFile != null && MediaPlayback.getAudioPath(audioFile).equals(path)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void init(View alignSrc, int viewType) {
		super.init(alignSrc, viewType, R.id.readtome_wrapper, -1);
	}

	public void init(View alignSrc, int viewType, boolean set_tag) {
		super.init(alignSrc, viewType, R.id.readtome_wrapper, set_tag ? findResourceId("readtome_tag") : -1);
	}

	public boolean isAutoTurn() {
		return autoTurn;
	}

	@Override
	public boolean isEnabled() {
		return readToMe;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered only while attached, so the @Subscribe handlers receive events between attach and
		// detach.
		EventBus.register(this);
	}

	@Subscribe
	public void onAudioPlayingCompleted(States.PathState pathState) {
		if (readToMe) {
			PageManager pageManager = PageManager.getInstance(getContext());
			// Example with auto turn on page 4: in one-page view, finished left audio jumps to 5.
			// In two-page view, finished left audio plays the right page's first clip if there is
			// one, else jumps to 6, and finished right audio jumps to 6. Jumps at or past
			// BookConfig.PAGES are skipped.
			if (autoTurn && !pagingInterrupted && pageManager != null) {
				int currentPage = pageManager.getPageNumber();
				if (pageManager.isOnePagePerView() && isLeftPageAudio(pathState.path)) {
					currentPage++;
					if (currentPage < BookConfig.PAGES)
						EventBus.post(new States.PageJump(currentPage, -1));
				} else if (isLeftPageAudio(pathState.path)) {
					if (rightPageAudio != null && rightPageAudio.size() > 0) {
						playFirstAudio(rightPageAudio);
					} else {
						currentPage += 2;
						if (currentPage < BookConfig.PAGES) {
							EventBus.post(new States.PageJump(currentPage, -1));
						}
					}
				} else if (isRightPageAudio(pathState.path)) {
					currentPage += 2;
					if (currentPage < BookConfig.PAGES) {
						EventBus.post(new States.PageJump(currentPage, -1));
					}
				}
			} else if (pageManager != null && pageManager.isTwoPagePerView()) {
				if (isLeftPageAudio(pathState.path)) {
					playFirstAudio(rightPageAudio);
				}
			}
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.unregister(this);
	}

	public void onNewPage(PageManager pageManager, int newPage) {
		final boolean readAssist = getContext().getResources().getBoolean(R.bool.check_autoplay);
		// Left audio is added before right audio, so playFirstAudio starts with the left page.
		final ArrayList<String> noDuplicateList = new ArrayList<String>();
		// Clear pending messages.
		pagingInterrupted = false;
		pageHandler.removeMessages(0);
		if (leftPageAudio != null)
			leftPageAudio.clear();
		if (rightPageAudio != null)
			rightPageAudio.clear();

		if (pageManager.isOnePagePerView()) {
			leftPageAudio = BookPageData.getAutoPlayAudio(readAssist, newPage + 1);
			noDuplicateList.addAll(leftPageAudio);
		} else {
			int leftPage = pageManager.getLeftPageNumber();
			int rightPage = pageManager.getRightPageNumber();
			leftPageAudio = BookPageData.getAutoPlayAudio(readAssist, leftPage + 1);
			rightPageAudio = BookPageData.getAutoPlayAudio(readAssist, rightPage + 1);
			noDuplicateList.addAll(leftPageAudio);
			noDuplicateList.addAll(rightPageAudio);
		}

		// While AudioFragment reports rotating, nothing plays and no turn is scheduled, though the
		// lists are still refreshed.
		if (!AudioFragment.isRotating()) {
			if (noDuplicateList.size() > 0) {
				playFirstAudio(noDuplicateList);
			} else if (isAutoTurn()) {
				// Example on page 4: one-page view schedules a jump to 5 and two-page view a jump
				// to 6, each after 3000 ms.
				int moveTo = PageManager.getInstance(getContext()).isOnePagePerView() ? newPage + 1 : newPage + 2;
				pageHandler.sendMessageDelayed(Message.obtain(pageHandler, 0, moveTo, -1), AUTO_TURN_DELAY_MS);
			}
		}
	}

	@Subscribe
	public void onPagingInterrupted(Locks.PagingInterrupt pagingStopped) {
		pagingInterrupted = true;
	}

	public void setAutoTurn(boolean autoTurnEnabled) {
		if (prefs != null) {
			// commit writes the setting synchronously before the field changes.
			prefs.edit().putBoolean(PREF_AUTO_PAGE_TURN, autoTurnEnabled).commit();
		}
		this.autoTurn = autoTurnEnabled;
	}

	@Override
	public void setEnabled(boolean readToMeEnable) {
		if (prefs != null) {
			prefs.edit().putBoolean(PREF_READ_TO_ME, readToMeEnable).commit();
		}
		this.readToMe = readToMeEnable;
		// Turning read-to-me on restarts the current page's audio right away.
		if (readToMeEnable) {
			PageManager pageGen = PageManager.getInstance(getContext());
			onNewPage(pageGen, pageGen.getPageNumber());
		}
	}

	/**
	 * Plays only the first non-null name, and a null or empty list plays nothing.
	 */
	private void playFirstAudio(ArrayList<String> audioFiles) {
		if (audioFiles != null && audioFiles.size() > 0) {
			for (String file : audioFiles) {
				if (file != null) {
					MediaPlayback.playAudio(getContext(), file, false);
					return;
				}
			}
		}
	}
}
