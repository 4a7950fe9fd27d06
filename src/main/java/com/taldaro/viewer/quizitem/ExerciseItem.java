/*
 * An overlay rectangle for one exercise, filled from XML with UniqueID and Order. Tapping it
 * reports the item to the quiz layer above it and selects it, which also makes it unclickable
 * until it is deselected. getBarX and getBarY place a bar right-aligned to the item, below it when
 * there is room and otherwise above it.
 */
package com.taldaro.viewer.quizitem;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.taldaro.device.ScreenUtils;
import com.taldaro.viewer.PageLayout;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.quiz.submit.QuizSubmitHelper;
import com.taldaro.viewer.layer.QuizLayer;

import lib.xmlparser.LObject;

public class ExerciseItem extends RectOverlay {
    private String exerciseId;
    /**
     * Stays -1 when the Order attribute is missing or empty.
     */
    private int    order = -1;

    public ExerciseItem(Context context, int pageNumber) {
        super(context, pageNumber);
    }

    /**
     * In portrait, the limit is the view height minus both bar heights; for example, 1000 − 60 −
     * 80 means y must be under 860. In landscape with one page per view, the page height minus the
     * submit bar is used. Otherwise the view height minus the submit bar is used.
     */
    public static boolean hasRoomInBelow(Context context, float y, float menuBarHeight, float submitBarHeight) {
        if (ScreenUtils.isPortrait(context)) {
            return y < PageLayout.VIEW_HEIGHT - submitBarHeight - menuBarHeight;
        }
        if (PageManager.getInstance(context).isOnePagePerView()) {
            return y < PageManager.getInstance(context).getPageHeight() - submitBarHeight;
        }
        return y < PageLayout.VIEW_HEIGHT - submitBarHeight;
    }

    public float getBarX(View bar, int page) {
        PageManager pm = PageManager.getInstance(getContext());

        // Aligns the bar's right edge with the item's right edge. The right page in a two-page
        // view, whose left page is page − 1, is shifted by the left margin. A negative result
        // falls back to the item's left x.
        float x = getX() + getWidth() - ScreenUtils.getMeasuredWidth(getContext(), bar);
        if (pm.isTwoPagePerView() && pm.getLeftPageNumber() == page - 1) {
            x += PageLayout.MARGIN_LEFT;
        }
        return x < 0 ? getX() : x;
    }

    public float getBarY() {
        boolean twoPageView = PageManager.getInstance(getContext()).isTwoPagePerView();

        Resources res = getResources();
        float barHeight = res.getDimension(R.dimen.quiz_submit_bar_height);
        float menuBarHeight = res.getDimension(R.dimen.viewer_menu_bar_thickness);
        // The first candidate is just under the item, offset by the top margin in two-page view.
        // If there is no room, the bar's height is placed above the item's top.
        float y = getY() + getHeight() + (twoPageView ? PageLayout.MARGIN_TOP : 0);

        if (hasRoomInBelow(getContext(), y, menuBarHeight, barHeight)) {
            return y;
        }
        return getY() - barHeight + (twoPageView ? PageLayout.MARGIN_TOP : 0);
    }

    public String getExerciseId() {
        return exerciseId;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public void onClick(View v) {
        QuizLayer layer = QuizSubmitHelper.getQuizLayer(this);
        if (layer != null) {
            layer.onExerciseSelected(this);
        }
        setSelected(true);
    }

    @Override
    public void setData(LObject data) {
        super.setData(data);

        exerciseId = data.getValue("UniqueID");
        order = getOrder(data);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // A selected item ignores taps, so a second tap does not report it again.
        setClickable(!selected);
    }

    public int getOrder(LObject data) {
        String orderData = data.getValue("Order");
        // A missing or empty Order gives -1; a non-numeric value throws NumberFormatException out
        // of setData.
        return (orderData == null || orderData.equals(""))
                ? -1
                : Integer.parseInt(orderData);
    }

}
