/*
 * ViewPager of focus pages that resizes itself in response to bus events. While a quiz answer is
 * typed, it shortens by the keyboard height. While an image or video supplement is shown, it
 * shortens by supplementHeight - menuHeight and shifts down by the same amount. It is registered
 * with EventBus only while attached, and getLayerHeight derives every height from fullHeight, the
 * first height it was laid out at.
 */
package com.taldaro.viewer.focus;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.event.EventBus;
import com.taldaro.view.LockableViewPager;
import com.taldaro.viewer.events.Placeholders;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.events.States;

public class CropSlider extends LockableViewPager {

	private FocusPagerAdapter cropAdapter;

	private int
			fullHeight,
			menuHeight,
			supplementHeight,
			keyboardHeight;

	private boolean
			keyboardMode = false,
			supplementMode = false;

	public CropSlider(Context context, AttributeSet attrs) {
		super(context, attrs);

		// -1 marks fullHeight as not yet measured; onSizeChanged records only the first height, so
		// later shrinking does not move the baseline.
		fullHeight = -1;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.unregister(this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);

		if( fullHeight < 0 ) fullHeight = h;
	}

	public FrameLayout.LayoutParams getLayerParams() {
		return getLayerParams(getLayerHeight());
	}

	/**
	 * Must run before navigation or page queries, which read cropAdapter. Clearing listeners first
	 * keeps repeated calls from posting each page change twice.
	 */
	public void init(final FocusPagerAdapter adapter) {

		supplementHeight = (int)getResources().getDimension(R.dimen.focus_supplement_height);
		menuHeight = (int)getResources().getDimension(R.dimen.focus_menu_height);
		cropAdapter = adapter;

		setAdapter(cropAdapter);
		clearOnPageChangeListeners();
		addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				EventBus.post(new Placeholders.CursorPosition(position));
			}
		});
	}

	public int getCurrentPage() {
		FocusArea area = cropAdapter.getFocusArea(getCurrentItem());
		// -1 when getFocusArea has no area for the current position.
		return (area != null) ? area.page : -1;
	}

	public void nextPage() {
		if( hasNextPage() ) {
			setCurrentItem(Math.min(getCurrentItem() + 1, cropAdapter.getCount() - 1));
		}
	}

	public void previousPage() {
		if( hasPreviousPage() ) {
			setCurrentItem(Math.max(getCurrentItem() - 1, 0));
		}
	}

	public boolean hasNextPage() {
		return getCurrentItem() + 1 < cropAdapter.getCount();
	}

	public boolean hasPreviousPage() {
		return getCurrentItem() > 0;
	}

	public void setLayerParams(int height) {
		setLayoutParams(getLayerParams(height));
	}

	private void enterKeyboardMode() {
		keyboardMode = true;
		setLayoutParams(getLayerParams());
	}

	private void enterSupplementMode() {
		supplementMode = true;
		FrameLayout.LayoutParams original = getLayerParams();
		original.topMargin = supplementHeight - menuHeight;
		setLayoutParams(original);
	}

	/**
	 * Edits and returns this view's own layout params, which must be FrameLayout params.
	 */
	public FrameLayout.LayoutParams getLayerParams(int layerHeight) {

		FrameLayout.LayoutParams original = (FrameLayout.LayoutParams)getLayoutParams();
		original.height = layerHeight;

		return original;
	}

	private int getLayerHeight() {

		// Both modes can apply at once: with fullHeight 1600, keyboard 600, supplement 500 and
		// menu 100, the height is 1600 - 600 - 400 = 600.
		int layerHeight = fullHeight;

		if( keyboardMode ) layerHeight -= keyboardHeight;
		if( supplementMode ) layerHeight -= (supplementHeight - menuHeight);

		return layerHeight;
	}

	private void exitKeyboardMode() {
		keyboardMode = false;
		setLayoutParams(getLayerParams());
	}

	private void exitSupplementMode() {
		supplementMode = false;
		FrameLayout.LayoutParams original = getLayerParams();
		original.topMargin = 0;
		setLayoutParams(original);
	}

	@com.squareup.otto.Subscribe
	public void onVideoPlayRequested(States.VideoState state) {
		enterSupplementMode();
	}

	@com.squareup.otto.Subscribe
	public void onFlyinRequested(States.ImageState state) {
		enterSupplementMode();
	}

	@com.squareup.otto.Subscribe
	public void onFlyinCloseRequested(States.ImageClose state) {
		exitSupplementMode();
	}

	@com.squareup.otto.Subscribe
	public void onFlyinVideoCloseRequested(States.AnimateState state) {
		exitSupplementMode();
	}

	@com.squareup.otto.Subscribe
	public void onQuizAnswering(QuizState.KeyboardState state) {

		// The keyboard height is stored before entering keyboard mode so getLayerHeight uses the
		// new value; the scroll then uses the resized height.
		keyboardHeight = state.keyboardHeight;

		if( state.isAnswering ) enterKeyboardMode();
		else exitKeyboardMode();

		if( state.isAnswering ) {
			cropAdapter.scrollTo(getCurrentItem(), state.quizY, getLayoutParams().height);
		}
	}

}
