/*
 * Connects the read-to-me menu panel's two switches to the overlay's enabled and auto-turn flags,
 * and starts reading each page the paging handler reports while isEnabled() is true. The page
 * listener is added once, in the constructor, so it works before init runs; init only ties the
 * switches to the flags. The two bus handlers pass audio-completion and paging-interruption events
 * on to the overlay's own handlers.
 */
package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.data.PagingHandler;
import com.taldaro.viewer.events.Locks;
import com.taldaro.viewer.events.States;

import com.squareup.otto.Subscribe;

/**
 * Read-to-me menu panel: reading the pages' audio aloud and turning the page after it.
 */
public class ReadToMeView extends ReadToMeOverlay {

	public ReadToMeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Each page shown starts its reading, while read to me is on.
		PagingHandler.getInstance(context).addOnPageEventListener(new PagingHandler.OnPageEventListener() {
			public void onUpdatePageInfo(int pageNumber) {
				if (isEnabled()) {
					onNewPage(PageManager.getInstance(getContext()), pageNumber);
				}
			}

			// Paging start and layer updates need nothing from this panel.
			public void onStartPaging() {
			}

			public void onUpdatePageLayers(int pageNumber) {}
		});
	}

	@Override
	public void init(View alignSrc, int viewType) {
		super.init(alignSrc, viewType);

		// Each switch is set from its current flag before its listener is attached, so the
		// setChecked call does not call setEnabled or setAutoTurn.
		CompoundButton readToMe = (CompoundButton) findViewById(R.id.readtome_enable);
		readToMe.setChecked(isEnabled());
		readToMe.setOnCheckedChangeListener((button, checked) -> setEnabled(checked));
		CompoundButton autoTurn = (CompoundButton) findViewById(R.id.readtome_auto_turn);
		autoTurn.setChecked(isAutoTurn());
		autoTurn.setOnCheckedChangeListener((button, checked) -> setAutoTurn(checked));
	}

	/**
	 * Bus entry point that hands the path state unchanged to the overlay's handler.
	 */
	@Subscribe
	public void onAudioPlayingCompleted(States.PathState pathState) {
		super.onAudioPlayingCompleted(pathState);
	}

	/**
	 * Bus entry point that hands the paging interrupt unchanged to the overlay's handler.
	 */
	@Subscribe
	public void onPagingInterrupted(Locks.PagingInterrupt pagingStopped) {
		super.onPagingInterrupted(pagingStopped);
	}
}
