/*
 * Base screen for a focus viewer that turns parsed layout objects into FocusArea entries scaled to
 * the screen. It also hosts a supplement layer for an image flyin or a video, plus a sliding audio
 * control panel. Subclasses decide through matchesPage which objects belong to a page. The
 * @Subscribe methods are Otto bus handlers; they, onClick and the restore path all change the
 * shared flags audioPlaying, audioOpened and supplementShown and the current supplement state,
 * which onSaveInstanceState writes out and onRestoreInstanceState replays through the same
 * handlers.
 */
package com.taldaro.viewer.focus;


import com.taldaro.travalloon.R;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.taldaro.event.EventBus;
import com.taldaro.device.KeyboardUtils;
import com.taldaro.device.ScreenUtils;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.events.RecordSource;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.supplement.SupplementVideoView;
import com.taldaro.viewer.supplement.SupplementView;
import com.taldaro.viewer.view.audio.AudioControlView;

import java.util.ArrayList;

import lib.xmlparser.LObject;

public abstract class AbsCropActivity extends Activity implements View.OnClickListener {

	private static final String imageSupplementsKey = "image-supplements";
	private static final String videoSupplementsKey = "video-supplements";
	private static final String audioPlayingKey = "audio-playing";
	private static final String audioOpenedKey = "audio-opened";
	protected static final String lastPositionKey = "last-position";

	private View audioHandle;
	private AudioControlView audioView;
	private RelativeLayout supplementLayer;

	private boolean
			audioPlaying = false,
			audioOpened = false,
			supplementShown = false;

	/**
	 * Mirrors the last quiz keyboard event so a close click can post a matching hide event.
	 */
	private int keyboardHeight = 0;
	private boolean answering = false;

	/**
	 * At most one of these is non-null, since each request clears the other; onSaveInstanceState
	 * saves whichever is set.
	 */
	private States.ImageState flyinData;
	private States.VideoState videoData;
	private SupplementView imageSupplement;
	private SupplementVideoView videoSupplement;

	abstract protected boolean matchesPage(LObject onTop, int page);

	abstract protected ArrayList<FocusArea> getPageFocusAreas(int page);

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Views are looked up right after super.onCreate, so a subclass must set its content view
		// before calling super.onCreate.
		audioHandle = findViewById(R.id.focus_audio_handle);
		audioHandle.setOnClickListener(this);
		audioHandle.setSelected(true);
		audioView = findAudioView();
		audioView.setVisibility(View.GONE);
		supplementLayer = (RelativeLayout)findViewById(R.id.focus_supplement_layer);

		findViewById(R.id.focus_audio_close).setOnClickListener(this);
		findViewById(R.id.focus_close).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Runs only when the activity is really finishing, not on a configuration change, so the
		// audio is closed and its speed posted only on exit.
		if( isFinishing() && audioView != null ) {
			// fire audio close event
			audioView.onAudioViewClose(new States.AudioViewClose());

			// save audio speed
			EventBus.post(new RecordSource.Speed(audioView.getAudioSpeed()));
		}
	}

	@Override
	protected void onPause() {

		super.onPause();

		if( isFinishing() ) {
			// The answer field is optional in the layout, so the keyboard is closed only if it
			// exists.
			if( findViewById(R.id.quiz_answer) != null ) {
				KeyboardUtils.close(this, findViewById(R.id.quiz_answer));
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// Supplements are restored before the audio state, and both go through the same paths as
		// live events.
		if( savedInstanceState != null ) {
			restoreSupplements(savedInstanceState);
			restoreAudioState(savedInstanceState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// save supplement
		if( supplementShown ) {
			// Supplements are saved only while shown; a video is stored together with its current
			// playback position.
			if( flyinData != null ) {
				outState.putStringArray(imageSupplementsKey, flyinData.images);
			}
			if( videoData != null ) {
				outState.putBundle(videoSupplementsKey, videoData.toBundle(videoSupplement.getCurrentPosition()));
			}
		}

		// audio control playing state
		outState.putBoolean(audioPlayingKey, audioPlaying);
		outState.putBoolean(audioOpenedKey, audioOpened);
	}

	protected ArrayList<FocusArea> collectFocusAreas(SparseArray<ArrayList<LObject>> objectsMap) {

		ArrayList<FocusArea> areas = new ArrayList<FocusArea>();

		// Null or empty input yields an empty list, not null.
		if( objectsMap == null || objectsMap.size() == 0 ) {
			return areas;
		}

		int width = ScreenUtils.getWidth(this);
		int height = ScreenUtils.getHeight(this);

		// SparseArray keeps its keys sorted, so pages are visited in ascending order. Null or
		// empty lists and null objects are skipped, and the screen size read above is shared by
		// every area.
		for( int i = 0; i < objectsMap.size(); i++ ) {
			int page = objectsMap.keyAt(i);
			ArrayList<LObject> objects = objectsMap.get(page);

			if( objects == null || objects.size() <= 0)	{
				continue;
			}

			for( LObject object : objects ) {
				if( object == null ) {
					continue;
				}
				if( matchesPage(object, page) ) {
					areas.add(buildFocusArea(page, width, height, object));
				}
			}
		}

		return areas;
	}

	/**
	 * Rect holds comma-separated floats x,y,width,height, truncated to int, with x and y clamped
	 * at 0; fewer than four parts throws. The area is built with page - 1.
	 */
	protected FocusArea buildFocusArea(int page, int screenWidth, int screenHeight, LObject breakup) {

		float viewPadding = getResources().getDimension(R.dimen.focus_page_padding);
		float menuHeight = getResources().getDimension(R.dimen.focus_menu_height);

		FocusArea area = new FocusArea(page - 1);

		String buffer = breakup.getValue("Rect");
		String[] parts = buffer.split(",");

		area.x = Math.max(0, (int)Float.parseFloat(parts[0]));
		area.y = Math.max(0, (int)Float.parseFloat(parts[1]));
		area.width = (int)Float.parseFloat(parts[2]);
		area.height = (int)Float.parseFloat(parts[3]);

		float areaWidth = area.width;
		float areaHeight = area.height;

		// use screen *width* as default
		area.ratio = areaWidth / (screenWidth - (2 * viewPadding));
		area.viewWidth = (int)(screenWidth - (2 * viewPadding));
		area.viewHeight = (int)(areaHeight / area.ratio);

		// correct to use screen *height* (need to consider message view)
		if( (screenHeight - menuHeight - viewPadding) < area.viewHeight ) {
			area.ratio = areaHeight / (screenHeight - menuHeight - viewPadding);
			area.viewWidth = (int)(areaWidth / area.ratio);
			area.viewHeight = (int)(screenHeight - menuHeight - viewPadding);
		}

		// Order is optional; a non-numeric value makes parseInt throw.
		if( !TextUtils.isEmpty(breakup.getValue("Order")) ) {
			area.order = Integer.parseInt(breakup.getValue("Order"));
		}

		return area;
	}

	/**
	 * Supplementary view implementations
	 */
	@com.squareup.otto.Subscribe
	public void onFlyinRequested(States.ImageState state) {

		// Any current image or video view is removed first, so the layer holds only one
		// supplement.
		supplementLayer.removeAllViews();

		imageSupplement = new SupplementView(this, supplementLayer, R.layout.viewer_infl_supplement_focus, R.id.supplement_layer_image);
		imageSupplement.setBackgroundResource(R.drawable.focus_supplement_bg);
		imageSupplement.setSupplementData(102, state.images);

		flyinData = state;
		videoData = null;
		supplementShown = true;
	}

	@com.squareup.otto.Subscribe
	public void onVideoPlayRequested(States.VideoState state) {

		supplementLayer.removeAllViews();

		videoSupplement = new SupplementVideoView(this, supplementLayer, R.layout.viewer_infl_supplement_video, R.id.supplement_layer_video);
		videoSupplement.setSupplementData(103, state.path);
		videoSupplement.setSubtitles(state.subtitles);

		videoData = state;
		flyinData = null;
		supplementShown = true;
	}

	@com.squareup.otto.Subscribe
	public void onFlyinCloseRequested(States.ImageClose state) {

		// The view is removed only when a supplement is marked shown, but the state is cleared
		// either way.
		if( supplementShown && imageSupplement != null ) {
			supplementLayer.removeView(imageSupplement);
		}

		flyinData = null;
		supplementShown = false;
	}

	@com.squareup.otto.Subscribe
	public void onFlyinVideoCloseRequested(States.AnimateState state) {

		if( supplementShown && videoSupplement != null ) {
			supplementLayer.removeView(videoSupplement);
		}

		videoData = null;
		supplementShown = false;
	}

	/**
	 * AudioControlView implementations
	 */
	@com.squareup.otto.Subscribe
	public void onAudioPlayRequested(States.FileState state) {

		// A closed panel whose handle is visible is slid open first; then the link is loaded and
		// the handle shown whenever the audio view exists.
		if( !audioOpened && audioHandle.getVisibility() == View.VISIBLE ) {
			toggleAudioView();
		}

		if( audioView != null ) {
			audioView.onAudioLinkClicked(state.transform());
			audioView.open();
			audioHandle.setVisibility(View.VISIBLE);
		}

		audioPlaying = true;
		audioOpened = true;
	}

	@com.squareup.otto.Subscribe
	public void onQuizAnswering(QuizState.KeyboardState state) {
		answering = state.isAnswering;
		keyboardHeight = state.keyboardHeight;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		if( id == R.id.focus_close) {
			// Posting isAnswering false lets bus listeners such as CropSlider leave keyboard mode
			// before the screen closes.
			if( answering ) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				EventBus.post(new QuizState.KeyboardState(keyboardHeight, 0, false));
			}
			finish();
		}
		else if( id == R.id.focus_audio_close ) {
			// Closing hides both the panel and its handle and clears audioPlaying; audioOpened
			// keeps its value.
			if( audioOpened ) {
				// fire audio close event
				audioView.onAudioViewClose(new States.AudioViewClose());

				audioView.setVisibility(View.GONE);
				audioHandle.setVisibility(View.GONE);
				audioPlaying = false;
			}
		}
		else if( id == R.id.focus_audio_handle ) {
			toggleAudioView();
		}
	}

	/**
	 * private methods
	 */
	private void restoreAudioState(Bundle savedInstanceState) {

		if( savedInstanceState.getBoolean(audioPlayingKey) ) {
			if( audioView != null ) {
				audioView.setLayoutMode(1);
				audioView.setVisibility(View.VISIBLE);
				audioHandle.setVisibility(View.VISIBLE);
			}
			audioPlaying = true;
		}

		audioOpened = savedInstanceState.getBoolean(audioOpenedKey);

		// simulate toggle audio open state by listening layout change
		if( !audioOpened && audioView != null ) {
			audioOpened = !audioOpened;
			audioView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

					if( audioHandle.getHeight() > 0 && audioHandle.getHeight() > 0 ) {
						audioView.removeOnLayoutChangeListener(this);
						toggleAudioView();
					}
				}
			});
		}
	}

	private void restoreSupplements(Bundle savedInstanceState) {

		// An image supplement takes precedence over a video.
		if( savedInstanceState.getStringArray(imageSupplementsKey) != null ) {
			onFlyinRequested(new States.ImageState(savedInstanceState.getStringArray(imageSupplementsKey)));
		}
		else if( savedInstanceState.getBundle(videoSupplementsKey) != null ) {
			onVideoPlayRequested(new States.VideoState(savedInstanceState.getBundle(videoSupplementsKey)));
		}
	}

	private AudioControlView findAudioView() {

		View view = findViewById(R.id.audio_view);

		// Returns null when the view is missing or of another type; later callers check audioView
		// for null.
		if( view == null || !(view instanceof AudioControlView) ) return null;

		AudioControlView v = (AudioControlView)view;
		v.setLayoutMode(1);
		v.setVisibility(View.GONE);

		return v;
	}

	/**
	 * Slides the panel and its handle together over 320 ms and flips audioOpened; nothing happens
	 * if either view is missing.
	 */
	private void toggleAudioView() {

		if( audioView != null && audioHandle != null ) {
			int origin = audioView.getTop();
			int audioMoved = audioHandle.getTop();

			float viewHeight = audioView.getHeight();
			float btnHeight = audioHandle.getHeight();

			// Closing overshoots before settling: with top 1500, panel height 200 and handle
			// height 60, the panel's y goes 1500, 1760, then 1700. Opening slides from top plus
			// panel height back to top.
			if( audioOpened ) {
				ObjectAnimator animView = ObjectAnimator.ofFloat(audioView, "y", origin, origin + viewHeight + btnHeight, origin + viewHeight);
				ObjectAnimator animBtn = ObjectAnimator.ofFloat(audioHandle, "y", audioMoved, audioMoved + viewHeight + btnHeight, audioMoved + viewHeight);
				AnimatorSet animSet = new AnimatorSet();
				animSet.playTogether(animView, animBtn);
				animSet.setDuration(320).start();

				audioView.close();
			}
			else {
				ObjectAnimator animView = ObjectAnimator.ofFloat(audioView, "y", origin + viewHeight, origin);
				ObjectAnimator animBtn = ObjectAnimator.ofFloat(audioHandle, "y", audioMoved + viewHeight, audioMoved);
				AnimatorSet animSet = new AnimatorSet();
				animSet.playTogether(animView, animBtn);
				animSet.setDuration(320).start();

				audioView.open();
			}
			audioOpened = !audioOpened;
		}
	}

}
