/*
 * A currency converter panel with two amount fields and two drop-down buttons for picking
 * currencies. init must run first: it wires the views, loads the last-used codes for the book and
 * builds the shared popup list. Clicking a button opens that popup and tags it with the button's
 * id. onItemClick reads the tag to know which code to replace, then fetches a new rate. Typing in
 * the focused field reformats it and writes the converted amount into the other field, with the
 * text listener detached so the write does not loop back.
 */
package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldaro.device.KeyboardUtils;
import com.taldaro.ui.LayoutUtils;
import com.taldaro.ui.ViewAnimations;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.view.travel.CurrencyListAdapter;

public class CurrencyView extends CurrencyPanel implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        TextWatcher {
    private EditText baseCurrencyInput, krwCurrencyInput;
    private Button baseCurrencyButton, krwCurrencyButton;
    private String baseCurrencyCode, krwCurrencyCode;
    private CurrencyListAdapter currencyAdapter;
    private Context hostContext;
    private ListView currencyListView;
    private PopupWindow currencyPopup;
    /**
     * Mode passed to the last show call; hide reads it to pick the matching close animation, and
     * it starts at 1 (slide down/up).
     */
    private int displayMode = 1;
    /**
     * Tool view that opened the panel; it is marked selected while the panel shows, and hide
     * dereferences it, so init must have set it.
     */
    private View anchorView;
    /**
     * Records which side was picked last, so the rate callback knows which field to refocus and
     * refresh.
     */
    private boolean baseSelected = false;

    public CurrencyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds one popup around a new list bound to currencyAdapter and hostContext, so init must
     * set both before calling it; setting a background lets outside touches dismiss the focusable
     * popup.
     */
    private PopupWindow getPopupWindow() {
        PopupWindow popup = new PopupWindow(this);
        currencyListView = new ListView(hostContext);
        currencyListView.setAdapter(currencyAdapter);
        currencyListView.setDivider(null);
        currencyListView.setOnItemClickListener(this);

        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewer_currency_edittext_bg));
        popup.setWidth((int) getResources().getDimension(R.dimen.viewer_currency_dorp_list_width));
        popup.setHeight((int) getResources().getDimension(R.dimen.viewer_currency_dorp_list_height));

        popup.setContentView(currencyListView);
        return popup;
    }

    @Override
    public void hide(boolean animate) {
        super.hide(animate);
        KeyboardUtils.close(getContext(), baseCurrencyInput);
        KeyboardUtils.close(getContext(), krwCurrencyInput);

        // Any mode other than 1 closes sideways, mirroring the open animation chosen in show.
        if (displayMode == 1) {
            com.taldaro.viewer.data.ViewAnimations.close(getContext(), this, R.anim.close_slide_up, animate);
        } else {
            com.taldaro.viewer.data.ViewAnimations.close(getContext(), this, R.anim.close_slide_left, animate);
        }

        anchorView.setSelected(false);
    }

    /**
     * Sets up the panel and must run before show, hide or any click, because those use the views
     * and popup assigned here.
     */
    public void init(Activity activity, View toolView) {
        super.init(activity);
        this.hostContext = activity;
        anchorView = toolView;
        currencyAdapter = new CurrencyListAdapter(hostContext,
                getCountryList());
        currencyPopup = getPopupWindow();

        baseCurrencyButton = (Button)
                findViewById(R.id.btn_base_currency);
        baseCurrencyButton.setOnClickListener(this);

        krwCurrencyButton = (Button)
                findViewById(R.id.btn_krw_currency);
        krwCurrencyButton.setOnClickListener(this);

        // Dismissing the popup by any route, outside touch or item pick, puts both arrows back to
        // the down state.
        currencyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                baseCurrencyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.viewer_currency_down, 0);
                krwCurrencyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.viewer_currency_down, 0);
            }
        });

        baseCurrencyInput = (EditText)
                findViewById(R.id.base_currency);
        baseCurrencyInput.addTextChangedListener(this);

        krwCurrencyInput = (EditText)
                findViewById(R.id.krw_currency);
        krwCurrencyInput.addTextChangedListener(this);

        baseCurrencyCode = getLastBaseCurrency(BookConfig.BOOK_CODE);
        krwCurrencyCode = getLastTargetCurrency(BookConfig.BOOK_CODE);

        // The base button displays krwCurrencyCode and the other button displays baseCurrencyCode;
        // onItemClick keeps the same pairing.
        baseCurrencyButton.setText(krwCurrencyCode);
        krwCurrencyButton.setText(baseCurrencyCode);

        // The rate is fetched up front with an empty callback, so nothing in the fields is
        // refreshed when it arrives.
        fetchConversionRate(baseCurrencyCode, krwCurrencyCode, new OnCurrencyReadyListener() {
            @Override
            public void onCurrencyReady(float rate) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // The list remembers which button opened it through its tag, which onItemClick reads back;
        // only the opening button's arrow flips up.
        if (viewId == R.id.btn_base_currency) {
            currencyListView.setTag(R.id.btn_base_currency);
            baseCurrencyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.viewer_currency_up, 0);
        } else if (viewId == R.id.btn_krw_currency) {
            currencyListView.setTag(R.id.btn_krw_currency);
            krwCurrencyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.viewer_currency_up, 0);
        }

        // Shifting left by the input width lines the drop-down up under the amount field as well
        // as the button.
        int horizontalOffset = -(int) getResources().getDimension(R.dimen.viewer_currency_input_width);
        currencyPopup.showAsDropDown(v, horizontalOffset, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // The tag was stored by onClick before the popup opened, so it holds one of the two button
        // ids.
        int selectedButtonId = (Integer) parent.getTag();
        TextView currencyTextView = (TextView) v.findViewById(R.id.tv_currency_name);
        if (selectedButtonId == R.id.btn_base_currency) {
            baseSelected = true;
            krwCurrencyCode = currencyTextView.getText().toString();
            baseCurrencyButton.setText(krwCurrencyCode);
            baseCurrencyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.viewer_currency_down, 0);
        } else {
            baseSelected = false;
            baseCurrencyCode = currencyTextView.getText().toString();
            krwCurrencyButton.setText(baseCurrencyCode);
            krwCurrencyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.viewer_currency_down, 0);
        }

        // Once the new rate arrives, the field on the side just picked gets focus and its own text
        // is set again; that fires onTextChanged, which recomputes the other field with the new
        // rate.
        fetchConversionRate(baseCurrencyCode, krwCurrencyCode, new OnCurrencyReadyListener() {
            @Override
            public void onCurrencyReady(float rate) {
                if (baseSelected) {
                    krwCurrencyInput.clearFocus();
                    baseCurrencyInput.requestFocus();
                    baseCurrencyInput.setText(baseCurrencyInput.getText());
                } else {
                    baseCurrencyInput.clearFocus();
                    krwCurrencyInput.requestFocus();
                    krwCurrencyInput.setText(krwCurrencyInput.getText());
                }
            }
        });

        currencyPopup.dismiss();
    }

    @Override
    public void afterTextChanged(Editable text) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Converts in one direction only, decided by which field has focus; the focused field is also
     * reformatted and its cursor moved by the length change. A NumberFormatException from
     * formatting or conversion is logged and leaves both fields as they are.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            String currentValue = s.toString();
            String formattedValue = formatAmount(currentValue);

            // Leave partially typed decimals untouched
            if (currentValue.endsWith(".") || currentValue.endsWith(".0") || currentValue.endsWith(".00")) {
                return;
            }

            if (baseCurrencyInput.hasFocus()) {
                String converted = convertAndFormat(formattedValue, getBaseToKrw());
                int updatedCursor = adjustCursorIndex(currentValue, formattedValue, start + 1, count);

                // The other field is written silently so its change does not start a conversion in
                // the opposite direction.
                setTextSilently(krwCurrencyInput, converted);
                setTextAndSelect(baseCurrencyInput, formattedValue, updatedCursor);
            }

            if (krwCurrencyInput.hasFocus()) {
                String converted = convertAndFormat(formattedValue, getKrwToBase());
                int updatedCursor = adjustCursorIndex(currentValue, formattedValue, start + 1, count);

                setTextSilently(baseCurrencyInput, converted);
                setTextAndSelect(krwCurrencyInput, formattedValue, updatedCursor);
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
    }

    /**
     * Moves the cursor by the length difference the formatting caused, clamped to the new text.
     * Typing: src length 4, new length 5, index 4, count 1 gives delta 1 and cursor 5. Deleting:
     * count 0, src length 3, new 3, index 2 gives delta -1 and cursor 1.
     */
    private int adjustCursorIndex(String src, String newString, int index, int before) {
        int delta = newString.length() - src.length();

        if (before == 0) {
            delta = delta - 1;
        }
        return Math.min(Math.max(0, index + delta), newString.length());
    }

    /**
     * Runs after about one frame so the measured width and the anchor's bounds come from a
     * finished layout. Mode 1 places the panel from the anchor's right edge minus this view's
     * width; other modes use the anchor's top.
     */
    public void setPosition(final int mode) {
        final CurrencyView v = this;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mode == 1) {
                    LayoutUtils.setMargin(v, -1, -1,
                            anchorView.getRight() - getMeasuredWidth(), -1);
                } else {
                    LayoutUtils.setMargin(v, anchorView.getTop(), -1, -1, -1);
                }
            }
        }, 16);
    }

    @Override
    public void show(int mode) {
        super.show(mode);

        setPosition(mode);

        // Stored after setPosition is queued; the delayed runnable reads its own mode copy, so the
        // order does not matter.
        displayMode = mode;
        anchorView.setSelected(true);

        if (mode == 1) {
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.open_slide_down));
        } else {
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.open_slide_right));
        }
        setVisibility(VISIBLE);
    }

    /**
     * Detaching this watcher for the write keeps onTextChanged from firing for text set by code. A
     * null field or null text is skipped.
     */
    private void setTextSilently(EditText input, String text) {
        if (text == null || input == null) {
            return;
        }
        input.removeTextChangedListener(this);
        input.setText(text);
        input.addTextChangedListener(this);
    }

    /**
     * The selection must fit the new text; adjustCursorIndex clamps it to that length.
     */
    private void setTextAndSelect(EditText input, String text, int selection) {
        if (text == null || input == null) {
            return;
        }
        setTextSilently(input, text);
        input.setSelection(selection);
    }

    protected void slideY(float start) {
        ViewAnimations.move(this, "y", 320, getY(), start);
    }
}
