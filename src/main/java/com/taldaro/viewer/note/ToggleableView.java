/*
 * Pairs a view with an enabled flag that starts false: enable shows the view, disable hides it as
 * GONE, a null view only changes the flag, and subclasses define release.
 */
package com.taldaro.viewer.note;

import android.view.View;

public abstract class ToggleableView {
	private boolean enabled;
	private View view;
	
	public ToggleableView(View view) {
		enabled = false;
		this.view = view;
	}
	
	public void disable() {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		
		enabled = false;
	}
	
	public void enable() {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
		
		enabled = true;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public abstract void release();
}
