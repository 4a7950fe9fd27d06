/*
 * Binds a note overlay to its layout. Both init forms pass R.id.note_wrapper, and the tag id is
 * looked up as "note_tag" only when set_tag is true, otherwise -1.
 */
package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;


/**
 * Generic Note overlay view
 * 
 */
public abstract class NoteOverlay extends OrientedAlignedPanel {

	public NoteOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * {@inheritDoc}
	 */
	public void init(View alignSrc, int viewType) {
		super.init(alignSrc, viewType, R.id.note_wrapper, -1);
	}

	public void init(View alignSrc, int viewType, boolean set_tag) {
		super.init(alignSrc, viewType, R.id.note_wrapper, set_tag ? findResourceId("note_tag") : -1);
	}

}
