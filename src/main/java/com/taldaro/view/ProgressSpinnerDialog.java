/*
 * Shows a dimmed dialog with a title, a spinner animation and a progress line. The progress line
 * is formatted from the spinner_progress string using a current count and a fixed total. The count
 * starts at 0, and setCount replaces it; the context and total are kept only for that formatting.
 * Attach callbacks keep the attached flag, so dismiss acts only on a dialog that is showing and
 * attached.
 */
package com.taldaro.view;


import com.taldaro.travalloon.R;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;


public class ProgressSpinnerDialog extends Dialog {
	private TextView titleView, countView;
	private ImageView spinnerImage;
	private boolean attached = false;
	private Context context;
	private int total;
	public ProgressSpinnerDialog(Context context, String title, int total){
		super(context, R.style.LTheme_Dialog);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.text_spinner);

		titleView = (TextView) findViewById(R.id.spinner_title);
		titleView.setText(title);

		countView = (TextView) findViewById(R.id.spinner_count);
		// For example, with a total of 12 the string gets 0 and 12 as its two format arguments.
		countView.setText(context.getString(R.string.spinner_progress, 0, total));

		spinnerImage = (ImageView) this.findViewById(R.id.spinner_img);
		spinnerImage.setBackgroundResource(R.drawable.spinner);

		this.context = context;
		this.total = total;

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
		// Skips the dismiss unless the dialog is both showing and attached. An
		// IllegalArgumentException from super.dismiss is printed and swallowed.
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
		Drawable drawable = spinnerImage.getBackground();
		// The animation starts only when the background really is an AnimationDrawable. The
		// instanceof test also rejects null, so any other drawable is left static.
		if(drawable!= null && drawable instanceof AnimationDrawable) {
			AnimationDrawable spinnerAnimDrawable = (AnimationDrawable) drawable;
			spinnerAnimDrawable.start();
		}
	}

	public void setCount(int count) {
		// The total stays the constructor value; for example, setCount(5) with a total of 12
		// passes 5 and 12 to the format string.
		countView.setText(context.getString(R.string.spinner_progress, count, total));
	}
}
