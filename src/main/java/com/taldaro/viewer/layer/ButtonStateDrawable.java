/*
 * Builds press-feedback drawables for buttons from a parameter list, and dims itself while pressed
 * when it has no pressed image of its own. createFromResource picks images by the mode in
 * params[0] and registers a pressed image and a default image through addState. addState records
 * every state constant it is given in pressedStates. onStateChange then checks that record on each
 * state change to choose between full and reduced alpha.
 */
package com.taldaro.viewer.layer;


import com.taldaro.travalloon.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;
import android.util.StateSet;

import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.ContentImages;

@SuppressLint("UseSparseArrays")
public class ButtonStateDrawable extends StateListDrawable {

	private static final int OPAQUE_ALPHA = 255;
	private static final int PRESSED_ALPHA = 150;

	/**
	 * Every state constant ever passed to addState, mapped to true. isStateMarked reads it to tell
	 * whether a pressed image was registered.
	 */
	private SparseArray<Boolean> pressedStates;

	public ButtonStateDrawable() {
		super();

		pressedStates = new SparseArray<Boolean>();
	}

	private boolean containsPressedState(int[] stateSet) {
		boolean hasPressedState = false;

		for (int state : stateSet) {
			if (state == android.R.attr.state_pressed) {
				hasPressedState = true;
				break;
			}
		}

		return hasPressedState;
	}

	// -----------------------------------------------------------------
	// Factory

	public static Drawable createFromResource(Context context, String type, String[] params, int w, int h) {
		// Mode 0 returns the shared default click effect instead of a ButtonStateDrawable. Modes 1
		// and 3 load an "on" image for the pressed state, plus an "off" image for all other states
		// in slide mode or a transparent one otherwise. Mode 2 and unmatched modes give a drawable
		// with no states. Example: mode 1 with params[1] "play" loads prefix + "on_play.png" and
		// prefix + "off_play.png", with the prefix taken from the type tag.
		ButtonStateDrawable stateDrawable = new ButtonStateDrawable();

		Drawable cover = null;
		Drawable normal = null;

		switch (Integer.parseInt(params[0])) {
		case 0:
			return context.getResources().getDrawable(R.drawable.default_click_effect);

		case 1:
			if (params != null && params.length >= 2) {
				String prefixPath = ContentImages.getPrefixByTag(type);

				if (BookConfig.isSlideMode()) {
					normal = new BitmapDrawable(ContentImages.getCommonButtonImage(context,
							prefixPath + "off_" + params[1] + ".png", w, h));
				} else {
					normal = context.getResources().getDrawable(R.drawable.transparent);
				}

				cover = new BitmapDrawable(ContentImages.getCommonButtonImage(context, prefixPath + "on_" + params[1]
						+ ".png", w, h));
				break;
			}

			// With fewer than two params there are no images, so the result has no states.
			normal = null;

			break;

		case 2:
			break;

		case 3:
			if (params != null && params.length >= 2) {
				if (BookConfig.isSlideMode()) {
					normal = new BitmapDrawable(ContentImages.getCustomButtonImage(params[1] + "_off", w, h));
				} else {
					normal = context.getResources().getDrawable(R.drawable.transparent);
				}

				// A missing custom pressed image leaves only the default state, so a press is
				// shown by dimming instead.
				Bitmap btnBitmap = ContentImages.getCustomButtonImage(params[1] + "_on", w, h);
				if (btnBitmap != null) {
					cover = new BitmapDrawable(btnBitmap);
				}
				break;
			}

			normal = null;

			break;
		}

		// The pressed entry is added before the wildcard because a StateListDrawable uses the
		// first matching entry, and the wildcard matches every state.
		if (cover != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_pressed }, cover);
		}

		if (normal != null) {
			stateDrawable.addState(StateSet.WILD_CARD, normal);
		}

		return stateDrawable;
	}

	@Override
	public void addState(int[] stateSet, Drawable drawable) {
		super.addState(stateSet, drawable);

		// Each state in the set is recorded, even when it is combined with others. The wildcard is
		// an empty set and records nothing.
		for (int state : stateSet) {
			pressedStates.put(state, true);
		}
	}

	@Override
	public boolean onStateChange(int[] stateSet) {
		// Dim the drawable while pressed if it has no dedicated pressed image
		if (containsPressedState(stateSet) && !isStateMarked(android.R.attr.state_pressed)) {
			// Example: a button built with only the wildcard image drops to alpha 150 of 255 while
			// pressed. When a pressed image exists, or the press ends, alpha returns to 255.
			setAlpha(PRESSED_ALPHA);
		} else {
			setAlpha(OPAQUE_ALPHA);
		}

		return super.onStateChange(stateSet);
	}

	private boolean isStateMarked(int state) {
		// States that were never added read as false rather than null.
		if (pressedStates == null || pressedStates.get(state) == null) {
			return false;
		}

		return pressedStates.get(state);
	}

}
