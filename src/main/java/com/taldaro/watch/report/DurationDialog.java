/*
 * Edits a duration given in milliseconds as separate minute and second fields, and converts the
 * edited text back to milliseconds.
 */
package com.taldaro.watch.report;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.EditText;

import com.taldaro.travalloon.R;

import java.util.Locale;

public class DurationDialog extends Dialog {

	public DurationDialog(Context context, int position) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.watch_report_duration_dialog);

		// Converts to whole seconds and drops the millisecond remainder, so 125500 becomes 125 and
		// is shown as "02" and "05".
		position = (position / 1000);

		minuteInput = (EditText) findViewById(R.id.duration_minute);
		secondInput = (EditText) findViewById(R.id.duration_second);

		minuteInput.setText(String.format(Locale.ENGLISH, "%02d", position / 60));
		secondInput.setText(String.format(Locale.ENGLISH, "%02d", position % 60));

	}


	public int getPosition() {
		String minute = minuteInput.getText().toString();
		String second = secondInput.getText().toString();

		// Reverses the constructor: "02" and "05" give (2 * 60 + 5) * 1000 = 125000.
		// Integer.parseInt throws NumberFormatException for empty or non-numeric text.
		int position = Integer.parseInt(minute);
		position *= 60;
		position += Integer.parseInt(second);
		position *= 1000;

		return position;
	}


	private EditText minuteInput;
	private EditText secondInput;

}
