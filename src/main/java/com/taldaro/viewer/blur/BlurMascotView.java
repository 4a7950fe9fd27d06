/*
 * Builds a FrameLayout that, once attached, sets an on or off background and the matching clipping
 * on itself and its parent, then adds one mascot image sized from this view's layout params. The
 * flag given at construction picks the drawables, the gravity and the clipping. When off, the
 * image is pinned near the bottom-right corner and overhangs it, and clipping is turned off so the
 * overhang is drawn.
 */
package com.taldaro.viewer.blur;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taldaro.util.MathUtils;

public class BlurMascotView extends FrameLayout {
	private boolean enabled;
	/**
	 * Static fields, so every instance shares whatever values the most recent constructor read
	 * from the resources.
	 */
	private static int minSize;
	private static int maxSize;

	public BlurMascotView(Context context, boolean isBlurring) {
		super(context);

		minSize = (int) getResources().getDimension(R.dimen.blur_mascot_min_size);
		maxSize = (int) getResources().getDimension(R.dimen.blur_mascot_max_size);

		enabled = isBlurring;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		setBackgroundResource(enabled ? R.drawable.blur_bg_on : R.drawable.blur_bg_off);
		setClipChildren(enabled);
		setClipToPadding(enabled);

		ViewParent parent = getParent();
		if( parent instanceof ViewGroup ) {
			ViewGroup viewGroup = (ViewGroup) parent;
			viewGroup.setClipChildren(enabled);
			viewGroup.setClipToPadding(enabled);
		}
		addView(getMascotView());
	}

	private ImageView getMascotView() {

		ImageView view = new ImageView(getContext());

		final int mascotWidth = getMascotWidth();
		// The image is half as tall as it is wide, for example 60 by 30.
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(mascotWidth, mascotWidth / 2) ;

		ViewGroup.LayoutParams parent = getLayoutParams();
		layout.gravity = enabled ? Gravity.CENTER : Gravity.TOP|Gravity.LEFT;
		if( !enabled && parent != null && parent.width > 0 ) {
			// With params of 200x100 and a mascot width of 60, topMargin is 100-20=80 and
			// leftMargin is 200-24=176, so the 60x30 image spans x 176 to 236 and y 80 to 110,
			// past both edges.
			layout.topMargin = getLayoutParams().height - mascotWidth / 3;
			layout.leftMargin = getLayoutParams().width - mascotWidth * 2 / 5;
		}
		view.setImageResource(enabled ? R.drawable.blur_mascot_on : R.drawable.blur_mascot_off);
		view.setLayoutParams(layout);
		return view;
	}

	private int getMascotWidth() {
		// Takes the smaller layout dimension and halves it, for example 200x100 gives 50, then
		// passes that to MathUtils.range with the min and max size resources.
		int size = Math.min(getLayoutParams().width, getLayoutParams().height);
		return MathUtils.range(minSize, size / 2, maxSize);
	}
}
