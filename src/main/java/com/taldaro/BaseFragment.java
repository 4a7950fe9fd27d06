package com.taldaro;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.taldaro.wrapper.AnalyticsTracker;

/**
 * Base fragment that reports a screen view, like TraceCompatActivity does for activities.
 * Subclasses supply the screen name.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            AnalyticsTracker.screen(getActivity(), getScreenName());
        }
    }

    public abstract String getScreenName();
}
