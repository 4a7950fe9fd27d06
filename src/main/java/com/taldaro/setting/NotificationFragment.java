/*
 * Settings section with one entry that opens the notification settings screen with a slide-in
 * animation.
 */
package com.taldaro.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.taldaro.travalloon.R;

public class NotificationFragment extends Fragment
        implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_notification_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.tv_setting_notification).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), NotificationActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.step_back);
    }
}
