/*
 * Shows the rows of a given CurrencyAdapter in a ListView inside a popup window sized from
 * dimension resources. Tapping a row reads its CountryInfo from the adapter, hands it to the
 * registered CurrencyChangeListener and closes the popup. If no listener is set, taps do nothing
 * and the popup stays open.
 */
package com.taldaro.dashboard.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.taldaro.dashboard.adapter.CurrencyAdapter;
import com.taldaro.model.CountryInfo;
import com.taldaro.travalloon.R;

public class CurrencyPopup extends PopupWindow
        implements AdapterView.OnItemClickListener {
    private CurrencyAdapter adapter;
    private CurrencyChangeListener listener;

    private ListView listView;

    public CurrencyPopup(Context context, CurrencyAdapter adapter) {
        super(context);
        // Being focusable lets the back key close the popup, and being outside-touchable, together
        // with the background set below, lets a touch outside close it.
        super.setFocusable(true);
        super.setOutsideTouchable(true);

        Resources resources = context.getResources();
        Drawable divider = resources.getDrawable(R.drawable.dashboard_currency_list_divider);

        this.adapter = adapter;
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setDivider(divider);
        // The divider is one pixel high, whatever the drawable's own size.
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(this);

        setBackgroundDrawable(resources.getDrawable(R.drawable.dashboard_currency_popup_bg));
        // getDimension returns pixels as a float, so the cast truncates any fraction.
        setWidth((int) resources.getDimension(R.dimen.dashboard_currency_drop_list_width));
        setHeight((int) resources.getDimension(R.dimen.dashboard_currency_drop_list_height));
        setContentView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (null != listener && null != adapter) {
            CountryInfo info = adapter.getItem(position);
            listener.onCurrencyChanged(info);
            dismiss();
        }
    }

    public void setOnCurrencyChangeListener(CurrencyChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the row the user chose, just before the popup dismisses itself.
     */
    public interface CurrencyChangeListener {
        public void onCurrencyChanged(CountryInfo info);
    }
}
