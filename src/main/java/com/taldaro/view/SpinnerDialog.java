/*
 * Shows a dimmed dialog with a spinner image and a message read from a string resource id. Dismiss
 * is guarded by a flag kept by the attach callbacks. The spinner animation restarts on every
 * window focus change.
 */
package com.taldaro.view;


import com.taldaro.travalloon.R;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;


public class SpinnerDialog extends Dialog {

	private ImageView spinnerImage;
	private TextView messageView;
	private boolean attached = false;

	public SpinnerDialog(Context context, int titleId){
		super(context, R.style.LTheme_Dialog);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.message_spinner);

		dimBackground();

		spinnerImage = (ImageView) this.findViewById(R.id.spinner);
		messageView = (TextView) this.findViewById(R.id.spinner_message);
		// titleId is a resource id, so the setText(int) overload resolves the string.
		messageView.setText(titleId);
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
		// Dismiss happens only while the dialog is showing and attached. An
		// IllegalArgumentException that still arises is printed, not thrown.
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
	public void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		
		attached = false;
	}	

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		// Nothing here sets the spinner background, so the message_spinner layout must give that
		// view an AnimationDrawable; any other drawable fails this cast.
		AnimationDrawable spinnerAnimDrawable = (AnimationDrawable) spinnerImage.getBackground();
		spinnerAnimDrawable.start();
	}
}
