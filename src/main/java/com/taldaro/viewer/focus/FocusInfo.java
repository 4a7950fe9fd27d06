/*
 * A mutable bundle of focus context: page and index, the FocusArea, an updated flag, and
 * references to the page image, its scroller, and the link and quiz layers.
 */
package com.taldaro.viewer.focus;

import android.widget.ImageView;

import com.taldaro.view.LockableScrollView;
import com.taldaro.viewer.layer.LinkLayer;
import com.taldaro.viewer.layer.QuizLayer;

public class FocusInfo {
	public int page;
	public int index;
	public FocusArea area;
	public boolean updated;
	public ImageView book;
	public LockableScrollView scroller;
	public LinkLayer linkLayer;
	public QuizLayer quizLayer;
}
