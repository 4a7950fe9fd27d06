/*
 * Info bar with a page counter, page-jump and page-history buttons, home and help. For travel
 * books it also shows weather and currency popups. Clicks go through onClick, which first calls
 * checkInformMenu so that opening one popup closes another one that is open. Each valid page-jump
 * event adds the page being left to a history trace. The trace button walks back through that
 * history and hides itself once nothing is left. The page number last passed to onUpdate is what
 * the thumbnail screen opens at.
 */
package com.taldaro.viewer.view.menu;


import com.taldaro.travalloon.R;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldaro.util.ShareUtils;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.view.CurrencyView;
import com.taldaro.viewer.view.WeatherView;

public class InformMenu extends InformMenuView
    implements View.OnClickListener {

    /**
     * Stays 0 until the first onUpdate call.
     */
    private int currentPage = 0;

    private TextView currentPageText;
    private TextView totalPageText;
    private TextView lastPageText;
    private FrameLayout pageTraceButton;
    private FrameLayout pageJumpButton;
    private LinearLayout weatherWrapper;
    private RelativeLayout currencyWrapper;


    public InformMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Because of the else-if, only the first open popup found in the listed order is closed.
     */
    public void checkInformMenu(int viewID) {
        if (viewID == R.id.menu_weather_wrapper) {
            if (this.isCurrencyOpened()) {
                toggleCurrency();
            } else if (this.isPagejumpShowing()) {
                togglePagejump();
            }
        } else if (viewID == R.id.menu_currency_wrapper) {
            if (this.isWeatherOpened()) {
                toggleWeather();
            } else if (this.isPagejumpShowing()) {
                togglePagejump();
            }
        } else if (viewID == R.id.menu_page_jump) {
            if (this.isWeatherOpened()) {
                toggleWeather();
            } else if (this.isCurrencyOpened()) {
                toggleCurrency();
            }
        }
    }

    @Override
    public void initPopups(int orientation) {
        super.initPopups(orientation);

        // Popups are set up only for travel books whose currency or weather code is non-empty, the
        // same condition that shows their wrappers in onFinishInflate. The popup views live in the
        // activity layout, and each one is given its wrapper from this menu.
        if( BookConfig.isTravle() ) {
            if (BookConfig.CURRENCY != null && !BookConfig.CURRENCY.equals("")) {
                Activity activity = (Activity) getContext();
                CurrencyView currencyView = (CurrencyView) activity.findViewById(R.id.currency_popup);
                currencyView.init(activity, currencyWrapper);
            }

            if (BookConfig.WEATHER_CODE != null && !BookConfig.WEATHER_CODE.equals("")) {
                Activity activity = (Activity) getContext();
                WeatherView weatherView = (WeatherView) activity.findViewById(R.id.weather_popup);
                weatherView.init(activity, weatherWrapper);
            }
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        checkInformMenu(id);

        if (id == R.id.menu_weather_wrapper) {
            toggleWeather();
        } else if (id == R.id.menu_currency_wrapper) {
            toggleCurrency();
        } else if (id == R.id.menu_page_jump) {
            // A tap closes the jump popup when it is showing; otherwise it closes the popups and
            // opens the thumbnail screen at the current page. A long press toggles the popup
            // instead.
            if (isPagejumpShowing()) {
                togglePagejump();
            } else {
                closePopups();
                ShareUtils.thumbnail(getContext(), currentPage, 0);
            }
        } else if (id == R.id.menu_page_trace) {
            onPageTrace();
        } else if (id == R.id.menu_home) {
            finish();
        } else if (id == R.id.menu_help) {
            closePopups();
            ShareUtils.userGuide(getContext());
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        lastPageText = (TextView) findViewById(R.id.menu_last_page);

        pageJumpButton = (FrameLayout) findViewById(R.id.menu_page_jump);
        pageJumpButton.setOnClickListener(this);
        pageJumpButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no click follows it.
                checkInformMenu(v.getId());
                togglePagejump();
                return true;
            }
        });

        pageTraceButton = (FrameLayout) findViewById(R.id.menu_page_trace);
        pageTraceButton.setOnClickListener(this);

        currentPageText = (TextView) findViewById(R.id.menu_page_current);
        totalPageText = (TextView) findViewById(R.id.menu_page_total);
        // Pages before BEGINNING_PAGE are not counted; for example, PAGES 120 and BEGINNING_PAGE 5
        // show 120 - 4 = 116.
        totalPageText.setText(Integer.toString(BookConfig.PAGES - (BookConfig.BEGINNING_PAGE - 1)));

        weatherWrapper = (LinearLayout) findViewById(R.id.menu_weather_wrapper);
        currencyWrapper = (RelativeLayout) findViewById(R.id.menu_currency_wrapper);

        findViewById(R.id.menu_home).setOnClickListener(this);
        findViewById(R.id.menu_help).setOnClickListener(this);
        // A long press on help opens the viewer's settings (page curl on or off).
        findViewById(R.id.menu_help).setOnLongClickListener(v -> {
            closePopups();
            getContext().startActivity(new android.content.Intent(getContext(),
                    com.taldaro.viewer.activity.Preferences.class));
            return true;
        });

        // For other books the wrappers keep the visibility set in the layout and get no click
        // listener.
        if( BookConfig.isTravle() ) {
            if (BookConfig.WEATHER_CODE != null && !BookConfig.WEATHER_CODE.equals("")) {
                weatherWrapper.setVisibility(View.VISIBLE);
                weatherWrapper.setOnClickListener(this);
            } else {
                weatherWrapper.setVisibility(View.GONE);
            }

            if (BookConfig.CURRENCY != null && !BookConfig.CURRENCY.equals("")) {
                currencyWrapper.setVisibility(View.VISIBLE);
                currencyWrapper.setOnClickListener(this);
            } else {
                currencyWrapper.setVisibility(View.GONE);
            }
        }

    }

    @com.squareup.otto.Subscribe
    @Override
    public void onPageJump(States.PageJump range) {
        // Only jumps accepted by isValidJump record the page being left. The label then shows that
        // page and the trace button becomes visible.
        if (isValidJump(range.lastPage, range.pageNumber)) {
            pushPageTrace(range.lastPage);
            lastPageText.setText(formatPageLabel(range.lastPage, "p.", "previous"));
            pageTraceButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageTrace() {
        super.onPageTrace();
        // After the inherited step, the label names the next page to return to, or the button
        // hides when the trace is empty.
        if (hasPageTrace()) {
            lastPageText.setText(formatPageLabel(getPageToTrace(), "p.", "previous"));
        } else {
            pageTraceButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUpdate(int page) {
        // Kept so the page-jump tap can open the thumbnail screen at this page.
        this.currentPage = page;
        currentPageText.setText(formatPageLabel(page, "", "-"));
    }

}
