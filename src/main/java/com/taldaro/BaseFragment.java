package com.taldaro;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.taldaro.wrapper.AnalyticsTracker2;

/**
 * Base fragment that reports a screen view, like TraceCompatActivity does for activities.
 * Subclasses supply the screen name.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            AnalyticsTracker2.screen(getActivity(), getScreenName());
        }
    }

    public abstract String getScreenName();
}
