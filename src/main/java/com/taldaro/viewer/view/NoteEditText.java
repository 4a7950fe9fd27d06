/*
 * A text field for notes that changes two touch and paste behaviours. A touch that starts while a
 * range is selected first resets the text, which clears the selection. A paste drops every URLSpan
 * from the result. When mEnableLinky is on, the pasted content is set again as a plain string.
 */
package com.taldaro.viewer.view;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class NoteEditText extends EditText {

    public boolean mEnableLinky = false;

    public NoteEditText(Context context) {
        super(context);
    }

    public NoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void removeUrlSpans() {
        SpannableStringBuilder msg = (SpannableStringBuilder) this.getText();
        URLSpan[] spans = msg.getSpans(0, msg.length(), URLSpan.class);

        for (URLSpan span : spans) {
            msg.removeSpan(span);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a fresh touch-down with a non-empty selection re-sets the text, so moves and taps
        // without a selection pass straight through.
        if (this.getSelectionStart() != this.getSelectionEnd()) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                Editable text = this.getText();
                this.setText(null);
                this.setText(text);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The paste runs first, so the spans removed below include any it brought in.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.paste:
                removeUrlSpans();
                if (mEnableLinky) {
                    // Setting the plain string drops all spans, styling included, not only links.
                    this.setText(this.getText().toString());
                }
                break;
        }
        return consumed;
    }

    public void setLinky(boolean enabled) {
        mEnableLinky = enabled;
    }
}
