package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Quiz menu panel: one box per kind of quiz group on the page (its tag is the kind: 0 focus links,
 * 1 exercise launch links, 2 exercise boxes), and an Answers box that reveals the page's answers.
 * The function menu shows or hides each kind, and reveals the answers, as its box is checked.
 */
public class QuizGroupView extends AlignedPanel {

	public QuizGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void hide(boolean touchOutside) {
		super.hide(touchOutside);
		setVisibility(GONE);
	}

	@Override
	public void show(int viewType) {
		super.show(viewType);
		setPosition(viewType);
		setVisibility(VISIBLE);
	}

	// viewType 1 (portrait) lines the boxes up from the aligner's left edge, any other value from its top
	@Override
	public void setPosition(int viewType) {
		ViewGroup groups = (ViewGroup) findViewById(R.id.quiz_groups);
		View aligner = getAligner();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) groups.getLayoutParams();
		if (viewType == 1) {
			params.leftMargin = aligner.getLeft();
		} else {
			params.topMargin = aligner.getTop();
		}
		groups.setLayoutParams(params);
	}
}
