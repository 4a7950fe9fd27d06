/*
 * Numeric keypad overlay for jumping to a page: digit keys build the page number in a text field,
 * the go key hands it to the inherited goToPage, and a successful jump closes the overlay. The
 * clear button is shown once a digit is typed and hidden whenever the entry is emptied.
 * onFinishInflate wires every key, so the layout must contain each keypad view and the page number
 * views it looks up.
 */
package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.taldaro.viewer.data.ViewAnimations;

public class PageJumpView extends PageJumpOverlay implements View.OnClickListener {
	private TextView pageNumberView;
	private Button clearButton;

	public PageJumpView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    public void hide(boolean manualSelect) {
        // The inherited hide runs first, then the close animation is picked by orientation: 1
        // slides up, any other value slides left, with manualSelect passed through to
        // ViewAnimations.close.
        super.hide();

		if (getOrientation() == 1) {
			ViewAnimations.close(getContext(), this, R.anim.close_slide_up, manualSelect);
		} else {
			ViewAnimations.close(getContext(), this, R.anim.close_slide_left, manualSelect);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// The ten digit keys share one path; the digit appended is read from the key's tag, not
		// from its id.
		if (id == R.id.keypad_0 || id == R.id.keypad_1 || id == R.id.keypad_2 || id == R.id.keypad_3 || id == R.id.keypad_4 || id == R.id.keypad_5 || id == R.id.keypad_6 || id == R.id.keypad_7 || id == R.id.keypad_8 || id == R.id.keypad_9) {
			appendDigit(v);
		} else if (id == R.id.keypad_go) {
			String page_number = pageNumberView.getText().toString();
			// An empty entry does nothing, so pressing go with no digits neither jumps nor clears.
			if (page_number != null && !page_number.equals("")) {
				goToPage(page_number);
			}
		}
	}

	@Override
	public void onFinishInflate() {
		pageNumberView = (TextView) findViewById(R.id.page_number);
		clearButton = (Button) findViewById(R.id.page_number_clear);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearButton.setVisibility(View.GONE);
				pageNumberView.setText("");
			}
		});

		findViewById(R.id.keypad_0).setOnClickListener(this);
		findViewById(R.id.keypad_1).setOnClickListener(this);
		findViewById(R.id.keypad_2).setOnClickListener(this);
		findViewById(R.id.keypad_3).setOnClickListener(this);
		findViewById(R.id.keypad_4).setOnClickListener(this);
		findViewById(R.id.keypad_5).setOnClickListener(this);
		findViewById(R.id.keypad_6).setOnClickListener(this);
		findViewById(R.id.keypad_7).setOnClickListener(this);
		findViewById(R.id.keypad_8).setOnClickListener(this);
		findViewById(R.id.keypad_9).setOnClickListener(this);
		findViewById(R.id.keypad_go).setOnClickListener(this);
	}

	@Override
    public void show(int position) {
        super.show(position);

		if (position == 1) {
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.open_slide_down));
		} else {
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.open_slide_right));
		}
		setVisibility(View.VISIBLE);
	}

	private void appendDigit(View v) {
		clearButton.setVisibility(View.VISIBLE);
		// Appends the tag as text, e.g. "1" followed by a key tagged "2" gives "12".
		pageNumberView.setText(pageNumberView.getText().toString() + v.getTag());
	}

	@Override
	protected boolean goToPage(String pageNumber) {
		boolean success = super.goToPage(pageNumber);
		
		// Only a successful jump closes the overlay; the entry below is cleared either way, so a
		// rejected number must be typed again.
		if (success) {
			hide(false);
		}

		clearButton.setVisibility(View.GONE);
		pageNumberView.setText("");
		return success;
	}
}
