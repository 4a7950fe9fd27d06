/*
 * Shows a modal dialog holding only an animated spinner image over a background dimmed to half,
 * with optional immersive handling of the system bars. The window attach callbacks set and clear
 * the attached flag, and dismiss checks it so it acts only on a dialog that is showing and still
 * in a window. Each window focus change starts the spinner animation. Immersive handling applies
 * only when the constructor flag is true and the immersive_used boolean resource is also true;
 * then show keeps the window unfocusable while it appears, and onCreate hides the system UI.
 */
package com.taldaro.view;


import com.taldaro.travalloon.R;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taldaro.device.ScreenUtils;

public class ImmersiveSpinnerDialog extends Dialog {


	private ImageView spinnerImage;
	private boolean attached = false;
    private boolean immersive = false;

	public ImmersiveSpinnerDialog(Context context) {
		super(context, R.style.LTheme_Dialog);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		spinnerImage = new ImageView(context);
		spinnerImage.setBackgroundResource(R.drawable.spinner);
		spinnerImage.setMinimumWidth(0);
		// Only this constructor gives the spinner a centred 100 by 100 pixel frame; the immersive
		// constructor keeps the image's default layout.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(100, 100);
		layoutParams.gravity = Gravity.CENTER;
		spinnerImage.setLayoutParams(layoutParams);

		this.setContentView(spinnerImage);

		dimBackground();
	}
	
	public ImmersiveSpinnerDialog(Context context, boolean immersive){
		super(context, R.style.LTheme_Dialog);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		spinnerImage = new ImageView(context);
		spinnerImage.setBackgroundResource(R.drawable.spinner);
		spinnerImage.setMinimumWidth(0);
		// The stored flag is read later by onCreate and show, so it only takes effect once the
		// dialog is shown.
		this.immersive = immersive;

		this.setContentView(spinnerImage);

		dimBackground();
	}

	private boolean isAttached(){
		return attached;
	}

	private void dimBackground(){
		// Dim the content behind the dialog
		Window window = this.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.dimAmount = 0.5F;
		window.setAttributes(layoutParams);
	}

	@Override
	public void dismiss(){
		// The guard skips the dismiss when the dialog is not showing or its window is already
		// detached. An IllegalArgumentException from super.dismiss is printed and not rethrown.
		if (this.isShowing() && this.isAttached()){
			try {
				super.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
		
		attached = true;
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if(immersive && getContext().getResources().getBoolean(R.bool.immersive_used))
			ScreenUtils.hideSystemUI(this);

	}
	
	@Override
	public void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		
		attached = false;
	}	

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		// The spinner drawable resource must be an AnimationDrawable, or this cast throws. The
		// animation is started on every focus change, whether focus is gained or lost.
		AnimationDrawable spinnerAnimDrawable = (AnimationDrawable) spinnerImage.getBackground();
		spinnerAnimDrawable.start();
	}

	@Override public void show() {
		if(immersive && getContext().getResources().getBoolean(R.bool.immersive_used)){
			// FLAG_NOT_FOCUSABLE is set before super.show and cleared right after it, so the
			// window appears without taking focus while the decor view gets system UI visibility
			// value 8.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

			getWindow().getDecorView().setSystemUiVisibility(8);
		}
		
		super.show();

		if(immersive && getContext().getResources().getBoolean(R.bool.immersive_used))
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
}
