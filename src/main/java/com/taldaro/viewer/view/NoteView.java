package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.taldaro.event.EventBus;
import com.taldaro.event.NoteEvents;
import com.taldaro.util.PermissionUtils;
import com.taldaro.viewer.events.PermissionRequest;

/**
 * Note menu panel with the sticky note and voice recording buttons.
 */
public class NoteView extends NoteOverlay implements View.OnClickListener {

	/**
	 * The panel's layout and slide animations are set later, in init() and setPosition().
	 */
	public NoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void init(View panel, int position) {
		super.init(panel, position, false);

		if (position == 1) {
			super.setAnimation(R.anim.open_slide_up, R.anim.close_slide_down);
		} else {
			super.setAnimation(R.anim.open_slide_left, R.anim.close_slide_right);
		}
		findViewById(R.id.note_sticky).setOnClickListener(this);
		findViewById(R.id.note_recording).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.note_sticky) {
			EventBus.post(new NoteEvents.StickyNoteNew());
			clearCheck();

		} else if (id == R.id.note_recording) {
			// Without RECORD_AUDIO on API 23 or later, a permission request is posted instead of
			// RecordNoteNew. Below API 23 the permission comes with the install, so RecordNoteNew
			// is always posted there.
			if (!PermissionUtils.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				EventBus.post(new PermissionRequest.PermissionRecord(new String[]{Manifest.permission.RECORD_AUDIO}, PermissionUtils.REQ_RECORDING_AUDIO));
			} else {
				EventBus.post(new NoteEvents.RecordNoteNew());
			}
			// The menu check is cleared whether the permission was asked for or not.
			clearCheck();
		}
	}

	// position 1 lays the panel out horizontally, any other value vertically
	@Override
	public void setPosition(int position) {
		ViewGroup wrapper = getWrapper();
		View aliner = getAliner();

		if (position == 1) {
			RelativeLayout.LayoutParams wrapperParams = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();

			// Horizontal layout: the wrapper is twice the aliner's width and starts at its left
			// edge. For example, an aliner 120px wide at left 40 gives width 240 and leftMargin
			// 40.
			wrapperParams.width = aliner.getWidth() * 2;
			wrapperParams.leftMargin = aliner.getLeft();

			wrapper.setLayoutParams(wrapperParams);

		} else {
			RelativeLayout.LayoutParams wrapperParams = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();

			wrapperParams.height = aliner.getHeight();
			// Vertical layout: the height follows the aliner and the width is twice the arrow
			// length dimension.
			wrapperParams.width = (int) (getResources().getDimension(R.dimen.menu_arrow_length) * 2);
			wrapperParams.topMargin = aliner.getTop();

			wrapper.setLayoutParams(wrapperParams);
		}
	}
}
