/*
 * Holds the base state of an overlay panel. init records the view it lines up with, and show and
 * hide only flip the flag that isShowing reports. Subclasses supply placement through setPosition.
 */
package com.taldaro.viewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 특정 View와 정렬하여 표시할 overlay Panel
 * 
 */
public abstract class AlignedPanel extends RelativeLayout {
	private View aligner;
	private boolean showing = false;

	public AlignedPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public View getAligner() {
		return aligner;
	}

	/**
	 * touchOutside is ignored here, and only the flag is cleared.
	 */
	public void hide(boolean touchOutside) {
		showing = false;
	}

	public void init(View alignSrc, int viewType) {
		aligner = alignSrc;
	}

	public boolean isShowing() {
		return showing;
	}

	public abstract void setPosition(int viewType);

	public void show(int viewType) {
		showing = true;
	}

}
