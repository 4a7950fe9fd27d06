/*
 * An overlay that, on tap, starts FocusActivity with its Group id, the page number and its own
 * rectangle, then posts FocusModeEnter so other components can react.
 */
package com.taldaro.viewer.quizitem;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.focus.FocusActivity;
import com.taldaro.viewer.events.Placeholders;

import lib.xmlparser.LObject;

public class FocusLink extends RectOverlay {
    /**
     * Stays 0 when Group is absent or not a number; the parse error is only printed.
     */
    private int groupId;

    public FocusLink(Context context, int pageNumber) {
        super(context, pageNumber);
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(getContext(), FocusActivity.class);
        i.putExtra("group_id", groupId);
        i.putExtra("page", getPageNumber());

        // Pass the rectangle area of this link.
        i.putExtra("rect", getRect());
        getContext().startActivity(i);
        EventBus.post(new Placeholders.FocusModeEnter());
    }

    @Override
    public void setData(LObject data) {
        super.setData(data);

        if (data != null) {
            try {
                if (data.getValue("Group") != null) {
                    groupId = Integer.parseInt(data.getValue("Group"));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

}
