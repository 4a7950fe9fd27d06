/*
 * Base class for the top information bar. It owns a page-jump panel, weather and currency panels,
 * and a stack of pages to step back through. initPopups must run before the toggles have any
 * effect; weather and currency are set up only when BookConfig.isTravle() is true and their config
 * value is non-empty. The view listens on the event bus only while attached, and onPageTrace pops
 * the stack and posts a PageJump for the popped page.
 */
package com.taldaro.viewer.view.menu;


import com.taldaro.travalloon.R;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.view.CurrencyConverterView;
import com.taldaro.viewer.view.PageJumpOverlay;
import com.taldaro.viewer.view.WeatherPanel;

import java.util.Stack;

public abstract class InformMenuView extends RelativeLayout {

    private WeatherPanel weatherPopup;
    private CurrencyConverterView currencyPopup;
    private PageJumpOverlay pageJumpPopup;

    private Activity activity;

    /**
     * Page last reached through onPageTrace. It is -1 until then, and isValidJump rejects a jump
     * to it.
     */
    private int currentPage = -1;
    /**
     * Replaced by BookConfig.BEGINNING_PAGE in onFinishInflate.
     */
    private int beginningPage = 1;
    private int menuOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Page numbers pushed through pushPageTrace. The top entry is the next page onPageTrace
     * returns to.
     */
    private Stack<Integer> pageTrace;

    public InformMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        pageTrace = new Stack<Integer>();
    }

    // Pages before the beginning page use the fallback label; the rest are numbered from the beginning page.
    protected String formatPageLabel(int pageNumber, String firstPageLabel, String leftToCoverLabel) {
        // Example with beginningPage 3: page 1 gives 2 < 3, so the fallback label is used. Page 2
        // gives 3, which is not below 3, so the result is firstPageLabel followed by 2 + 2 - 3 =
        // 1.
        return (pageNumber + 1 < beginningPage)
            ? leftToCoverLabel : firstPageLabel + (pageNumber + 2 - beginningPage);
    }

    protected boolean isCurrencyOpened() {
        return (currencyPopup != null && currencyPopup.isOpened());
    }

    protected boolean isPagejumpShowing() {
        return (pageJumpPopup != null && pageJumpPopup.isShowing());
    }

    /**
     * Closes whichever of the three panels is open, skipping any that were not found.
     */
    public void closePopups() {
        if (weatherPopup != null && weatherPopup.isOpened()) {
            weatherPopup.hide(true);
        }
        if (currencyPopup != null && currencyPopup.isOpened()) {
            currencyPopup.hide(true);
        }
        if (pageJumpPopup != null && pageJumpPopup.isShowing()) {
            pageJumpPopup.hide(true);
        }
    }

    protected boolean isWeatherOpened() {
        return (weatherPopup != null && weatherPopup.isOpened());
    }

    protected void toggleCurrency() {
        if (currencyPopup != null) {
            if (currencyPopup.isOpened()) {
                currencyPopup.hide(true);
            } else {
                currencyPopup.show(menuOrientation);
            }
        }
    }

    protected void togglePagejump() {
        if (pageJumpPopup != null) {
            if (pageJumpPopup.isShowing()) {
                pageJumpPopup.hide(true);
            } else {
                pageJumpPopup.show(menuOrientation);
            }
        }
    }

    public void finish() {
        if (activity != null) {
            activity.finish();
        }
    }

    protected void toggleWeather() {
        if (weatherPopup != null) {
            if (weatherPopup.isOpened()) {
                weatherPopup.hide(true);
            } else {
                weatherPopup.show(menuOrientation);
            }
        }
    }

    protected int getPageToTrace() {
        // Only peeks at the top without removing it. Stack.lastElement throws
        // NoSuchElementException on an empty stack, so call this only when hasPageTrace is true;
        // the -1 branch covers only a null stack.
        return pageTrace != null ? pageTrace.lastElement() : -1;
    }

    public boolean hasOpenedPopup() {
        if ((weatherPopup != null && weatherPopup.isOpened())
          || (currencyPopup != null && currencyPopup.isOpened())
          || (pageJumpPopup != null && pageJumpPopup.isShowing())) {
            return true;
        }
        return false;
    }

    public void initPopups(int isPortrait) {
        // The page-jump panel is cast without checks, so the activity layout must hold a
        // PageJumpOverlay under this id.
        pageJumpPopup = (PageJumpOverlay) activity.findViewById(R.id.pagejump_popup);
        if (BookConfig.isTravle()) {
            // A view of the wrong type throws ClassCastException before its field is assigned,
            // which leaves that field null. If the weather cast fails, currency is not attempted
            // either, since both share this try block.
            try {
                if (!(BookConfig.WEATHER_CODE == null || BookConfig.WEATHER_CODE.equals(""))
                  && activity.findViewById(R.id.weather_popup) != null) {
                    weatherPopup = (WeatherPanel) activity.findViewById(R.id.weather_popup);
                    weatherPopup.init(activity);
                }
                if (!(BookConfig.CURRENCY == null || BookConfig.CURRENCY.equals(""))
                  && activity.findViewById(R.id.currency_popup) != null) {
                    currencyPopup = (CurrencyConverterView) activity.findViewById(R.id.currency_popup);
                    currencyPopup.init(activity);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so events posted while detached are
        // not received.
        EventBus.register(this);
    }

    public abstract void onPageJump(States.PageJump event);

    public void onBackPressed() {
        closePopups();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        beginningPage = BookConfig.BEGINNING_PAGE;
    }

    protected void onPageTrace() {
        if (pageTrace.size() > 0) {
            // Popping updates currentPage first, then the jump is posted with -1 as its second
            // value.
            currentPage = pageTrace.pop();
            EventBus.post(new States.PageJump(currentPage, -1));
        }
    }

    public abstract void onUpdate(int pageNumber);

    public void setMenuOrientation(int orientation) {
        menuOrientation = orientation;
    }

    protected boolean hasPageTrace() {
        return (pageTrace != null && pageTrace.size() > 0);
    }

    protected void pushPageTrace(int pageNumber) {
        if (pageTrace != null) {
            pageTrace.push(pageNumber);
        }
    }

    protected boolean isValidJump(int pageUpAt, int pageNumber) {
        // False when pageUpAt is -1, when it equals pageNumber, or when pageNumber is the page
        // last reached by onPageTrace. Example: with currentPage 5, isValidJump(3, 5) is false and
        // isValidJump(3, 7) is true.
        return !((pageUpAt == -1)
          || (pageUpAt == pageNumber)
          || pageNumber == currentPage);
    }
}
