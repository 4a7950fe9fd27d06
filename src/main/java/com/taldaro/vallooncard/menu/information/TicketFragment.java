/*
 * Shows the ticket text from an OpeningHours object in a single message view and hides the whole
 * fragment when that text is empty. set must be called after onViewCreated has stored rootView and
 * messageText.
 */
package com.taldaro.vallooncard.menu.information;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taldaro.model.OpeningHours;
import com.taldaro.travalloon.R;

public class TicketFragment extends Fragment {

    private View rootView;

    private TextView messageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vallooncard_information_ticket_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        messageText = (TextView) view.findViewById(R.id.vc_inform_msg);
    }

    public void set(OpeningHours hours) {
        // Null hours changes nothing, keeping the previous state.
        if (null != hours) {
            // A null or empty ticket hides the fragment without clearing the old message text.
            if (TextUtils.isEmpty(hours.ticket)) {
                rootView.setVisibility(View.GONE);
            } else {
                messageText.setText(hours.ticket);
                rootView.setVisibility(View.VISIBLE);
            }
        }
    }
}
