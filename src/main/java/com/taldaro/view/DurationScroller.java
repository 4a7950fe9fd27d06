/*
 * Extends Scroller so that every startScroll runs for its requested duration multiplied by a
 * settable factor, which starts at 2.0.
 */
package com.taldaro.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {
	private double durationFactor = 2.0;

	public DurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setScrollDurationFactor(double durationFactor) {
		this.durationFactor = durationFactor;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The product is truncated to int; for example, a 250 ms request with factor 2.0 runs 500
		// ms, and factor 0 gives a zero-length scroll.
		super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
	}
}
