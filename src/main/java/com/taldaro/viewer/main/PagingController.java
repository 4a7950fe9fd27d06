/*
 * Base for the page-turning controllers that BookContainer switches between, declaring the enable,
 * tap, image-update, scroll, quiz and bus-event calls it makes. It also holds the layout state
 * BookContainer reads and writes: sinked for a panel push-down, rised for a keyboard shrink, and
 * the keyboard height, with each controller keeping its own copy.
 */
package com.taldaro.viewer.main;

import android.graphics.Bitmap;
import android.view.View;

import com.taldaro.event.ViewEvents;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.quizitem.ExerciseItem;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public abstract class PagingController
{
	private boolean sinked = false;
	private boolean rised = false;
	private int keyboardHeight = 0;

	public int getKeyboardHeight() {
		return keyboardHeight;
	}

	public boolean isRised() {
		return rised;
	}

	public boolean isSinked() {
		return sinked;
	}

	public abstract void disable();

	public abstract void enable();

	/**
	 * Returns null unless overridden; BookContainer hands the result to ScreenCaptureTask outside
	 * curl mode.
	 */
	public View getCurrentView(){
		return null;
	}

	public abstract ArrayList<ExerciseItem> getExerciseSubmitsFromPages(String key);

	public abstract void onDoubleTab(float x, float y);

	@Subscribe public abstract void onDrawingCompleted(ViewEvents.DrawingEndEvent event);

	@Subscribe public abstract void onDrawingLoad(ViewEvents.DrawingLoadEvent event);

	@Subscribe public abstract void onDrawingStart(ViewEvents.DrawingStartEvent event);

	@Subscribe public abstract void onPageJump(States.PageJump event);

	/**
	 * Empty so subclasses override them only when needed.
	 */
	public void onPause(){}

	public void onResume(){}

	public abstract void onUpdate(int pageNumber, Bitmap body);

	public abstract void scrollTo(int y);

	public abstract void setLayout();

	public void setKeyboardHeight(int height)
	{
		this.keyboardHeight = height;
	}

	public void setRised(boolean rised)
	{
		this.rised = rised;
	}

	public void setSinked(boolean sinked)
	{
		this.sinked = sinked;
	}
}
