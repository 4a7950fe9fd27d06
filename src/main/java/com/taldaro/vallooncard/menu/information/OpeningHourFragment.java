/*
 * Shows a week of opening hours and a free-text note taken from an OpeningHours object, and hides
 * the parts that have no data. The host calls set after onViewCreated, because set writes to the
 * views found there. setDates fills each weekday line with a start and end time or a closed label
 * and records in hasDates whether any day had data. setEtc then reads that flag to add top margin
 * to the note when the hours block is hidden, and set hides the whole fragment when neither part
 * has content.
 */
package com.taldaro.vallooncard.menu.information;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taldaro.model.OpeningHours;
import com.taldaro.travalloon.R;

public class OpeningHourFragment extends Fragment {

    private View rootView;

    private LinearLayout hourWrapper;

    private TextView monText;

    private TextView tueText;

    private TextView wedText;

    private TextView thuText;

    private TextView friText;

    private TextView satText;

    private TextView sunText;

    private TextView etcText;

    /**
     * Only ever assigned true, in setDates, so once a call has found a day with hours, later calls
     * keep the hours block shown.
     */
    private boolean hasDates = false;

    /**
     * Recomputed on every setEtc call from whether the note text is empty.
     */
    private boolean hasEtc = false;

    /**
     * A day counts as open if either its start or its end string is non-empty, so a day with only
     * a start time is formatted rather than shown as closed.
     */
    private boolean hasFriday(OpeningHours hours) {
        return !TextUtils.isEmpty(hours.friS) || !TextUtils.isEmpty(hours.friE);
    }

    private boolean hasMonday(OpeningHours hours) {
        return !TextUtils.isEmpty(hours.monS) || !TextUtils.isEmpty(hours.monE);
    }

    private boolean hasSaturday(OpeningHours hours) {
        return !TextUtils.isEmpty(hours.satS) || !TextUtils.isEmpty(hours.satE);
    }

    private boolean hasSunday(OpeningHours hours) {
        return !TextUtils.isEmpty(hours.sunS) || !TextUtils.isEmpty(hours.sunE);
    }

    private boolean hasThursday(OpeningHours hours) {
        return !TextUtils.isEmpty(hours.thuS) || !TextUtils.isEmpty(hours.thuE);
    }

    private boolean hasTuesday(OpeningHours hours) {
        return !TextUtils.isEmpty(hours.tueS) || !TextUtils.isEmpty(hours.tueE);
    }

    private boolean hasWednesday(OpeningHours hours) {
        return !TextUtils.isEmpty(hours.wedS) || !TextUtils.isEmpty(hours.wedE);
    }

    private void setEtc(OpeningHours hours) {
        // The text is set even when empty; the view is then hidden with GONE instead of being
        // cleared.
        hasEtc = !TextUtils.isEmpty(hours.etc);
        etcText.setText(hours.etc);
        etcText.setVisibility(hasEtc ? View.VISIBLE : View.GONE);

        // Depends on setDates having run first. With no day shown the hours block is gone, so the
        // note takes a top margin; the margin is not removed again when days are present.
        if (!hasDates) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) etcText.getLayoutParams();
            // getDimension gives pixels as a float, truncated here to an int for the margin.
            int margin = (int) getResources().getDimension(R.dimen.vc_inform_card_ticket_contents_margin_top);
            params.setMargins(0, margin, 0, 0);
            etcText.setLayoutParams(params);
        }
    }

    private void setDates(OpeningHours hours) {
        // Each of the seven days follows the same pattern: formatted start and end when either
        // exists, else the closed string, raising hasDates on any open day.
        if (hasMonday(hours)) {
            hasDates = true;
            monText.setText(getString(R.string.vc_inform_date_format, hours.monS, hours.monE));
        } else {
            monText.setText(R.string.vc_inform_closed);
        }

        if (hasTuesday(hours)) {
            hasDates = true;
            tueText.setText(getString(R.string.vc_inform_date_format, hours.tueS, hours.tueE));
        } else {
            tueText.setText(R.string.vc_inform_closed);
        }
        if (hasWednesday(hours)) {
            hasDates = true;
            wedText.setText(getString(R.string.vc_inform_date_format, hours.wedS, hours.wedE));
        } else {
            wedText.setText(R.string.vc_inform_closed);
        }

        if (hasThursday(hours)) {
            hasDates = true;
            thuText.setText(getString(R.string.vc_inform_date_format, hours.thuS, hours.thuE));
        } else {
            thuText.setText(R.string.vc_inform_closed);
        }

        if (hasFriday(hours)) {
            hasDates = true;
            friText.setText(getString(R.string.vc_inform_date_format, hours.friS, hours.friE));
        } else {
            friText.setText(R.string.vc_inform_closed);
        }

        if (hasSaturday(hours)) {
            hasDates = true;
            satText.setText(getString(R.string.vc_inform_date_format, hours.satS, hours.satE));
        } else {
            satText.setText(R.string.vc_inform_closed);
        }

        if (hasSunday(hours)) {
            hasDates = true;
            sunText.setText(getString(R.string.vc_inform_date_format, hours.sunS, hours.sunE));
        } else {
            sunText.setText(R.string.vc_inform_closed);
        }

        // The whole day block is hidden when no day had hours, leaving only the note.
        hourWrapper.setVisibility(hasDates ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vallooncard_information_openinghour_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so set can hide or show the entire fragment.
        rootView = view;

        hourWrapper = (LinearLayout) view.findViewById(R.id.opening_hour_wrapper);
        monText = (TextView) view.findViewById(R.id.tv_opening_mon);
        tueText = (TextView) view.findViewById(R.id.tv_opening_tue);
        wedText = (TextView) view.findViewById(R.id.tv_opening_wed);
        thuText = (TextView) view.findViewById(R.id.tv_opening_thu);
        friText = (TextView) view.findViewById(R.id.tv_opening_fri);
        satText = (TextView) view.findViewById(R.id.tv_opening_sat);
        sunText = (TextView) view.findViewById(R.id.tv_opening_sun);
        etcText = (TextView) view.findViewById(R.id.tv_opening_hour_etc);
    }

    public void set(OpeningHours hours) {
        // Null hours leaves whatever the views showed before.
        if (null != hours) {
            setDates(hours);
            setEtc(hours);
            // The fragment stays visible if either the days or the note have content; for example,
            // no hours but a note keeps it shown with only the note.
            rootView.setVisibility((hasDates || hasEtc) ? View.VISIBLE : View.GONE);
        }
    }
}
