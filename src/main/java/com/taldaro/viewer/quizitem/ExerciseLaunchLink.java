/*
 * An overlay that, on tap, starts ExerciseActivity with the page number, the order and the
 * exercise id from its XML, then posts FocusModeEnter on the event bus.
 */
package com.taldaro.viewer.quizitem;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.focus.ExerciseActivity;
import com.taldaro.viewer.events.Placeholders;

import lib.xmlparser.LObject;

public class ExerciseLaunchLink extends RectOverlay {

    private String exerciseId;
    /**
     * Stays 0 when Order is missing or empty, unlike the -1 default in ExerciseItem. A non-numeric
     * Order throws from setData.
     */
    private int    order = 0;

    public ExerciseLaunchLink(Context context, int pageNumber) {
        super(context, pageNumber);
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(getContext(), ExerciseActivity.class);
        i.putExtra("page", getPageNumber());
        i.putExtra("order", order);
        i.putExtra("exerciseUID", exerciseId);
        getContext().startActivity(i);
        EventBus.post(new Placeholders.FocusModeEnter());
    }

    @Override
    public void setData(LObject data) {
        super.setData(data);

        exerciseId = data.getValue("UniqueID");
        if (!TextUtils.isEmpty(data.getValue("Order"))) {
            order = Integer.parseInt(data.getValue("Order"));
        }
    }
}
