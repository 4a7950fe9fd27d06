/*
 * Shows a summary of where the profile's user has been, as a level plus counts of countries and
 * cities, and opens the full map when the summary is tapped. ProfileInfo from the event bus sets
 * the user and starts loading through the base class. ProfileChangeMarker refetches the summary
 * endpoint quietly. Fetched data arrives in onSuccess, which caches it under the summary URL and
 * hands it to onHaveBeenLoaded, and the base class then reports back through showHaveBeenSummary.
 */
package com.taldaro.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.m.model.ProfileHolders.ProfileInfo;
import com.taldaro.m.model.ProfileHolders.ProfileChangeMarker;
import com.taldaro.event.EventBus;
import com.taldaro.travalloon.R;
import com.taldaro.cache.CacheHelper;

import com.squareup.otto.Subscribe;

public class ProfileHaveBeenFragment extends ProfileMapBaseFragment implements View.OnClickListener {

    private Context context;
    private TextView levelView;
    private TextView informView;
    private String userId;
    private boolean isPaused = false;
    private boolean isMyProfile = false;
    /**
     * Counts from the last summary shown, kept so that a tap can pass them to the map screen.
     */
    private int cityCount;
    private int countryCount;


    /**
     * Each plural is chosen by its own count; for example 1 country and 3 cities use the singular
     * country form and the plural city form in the combined info string.
     */
    private void showPlaceCounts(int countryCount, int cityCount) {
        String countries = context.getResources().getQuantityString(R.plurals.profile_havebeen_country, countryCount, countryCount);
        String cities = context.getResources().getQuantityString(R.plurals.profile_havebeen_city, cityCount, cityCount);
        informView.setText(getString(R.string.profile_havebeen_info, cities, countries));
    }

    @Override
    protected void showHaveBeenSummary(String level, int countryCount, int cityCount) {
        if (isAdded()) {
            // A summary with an empty level is ignored whole, so the counts and the stored values
            // keep their previous values.
            if (!TextUtils.isEmpty(level)) {
                levelView.setText(level);
                showPlaceCounts(countryCount, cityCount);
                this.countryCount = countryCount;
                this.cityCount = cityCount;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping does nothing until a ProfileInfo has supplied a user id.
        if (!TextUtils.isEmpty(userId)) {
            openHaveBeenMap(userId, isMyProfile, countryCount, cityCount);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.step_back);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_havebeen_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(this);
    }

    @Override
    public void onError(int code, String message) {
        ApiRequests.handleRESTError(context, code);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Subscribe
    public void onProfileChange(ProfileChangeMarker marker) {
        if (!TextUtils.isEmpty(userId)) {
            // Runs silently, and the response comes back through onSuccess or onError on this
            // fragment because of listen(this).
            ApiUrls.with(context)
                    .load(ApiUrls.Endpoints.PlaceEndpoints.summary(userId))
                    .listen(this)
                    .silently(true)
                    .exe();
        }
    }

    @Subscribe
    public void onProfileLaunch(ProfileInfo info) {
        // Events that arrive while paused are ignored, so userId and isMyProfile keep their
        // earlier values.
        if (!isPaused) {
            userId = info.userId;
            isMyProfile = info.isMyProfile;
            // The arguments do not matter, because request ignores them and loads by userId.
            request(Integer.MIN_VALUE, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onSuccess(String data) {
        if (!TextUtils.isEmpty(data)) {
            // The cache key is the same summary URL that was fetched; empty responses are neither
            // cached nor shown.
            CacheHelper.set(context, ApiUrls.Endpoints.PlaceEndpoints.summary(userId), data);
            onHaveBeenLoaded(data);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        view.findViewById(R.id.profile_havebeen_container).setOnClickListener(this);

        levelView = (TextView) view.findViewById(R.id.tv_profile_havebeen_level);
        informView = (TextView) view.findViewById(R.id.tv_profile_havebeen_inform);
        EventBus.register(this);
    }

    @Override
    public void request(int page, boolean showing) {
        // The page and showing flags are ignored; each call reloads the whole summary for the
        // current userId.
        loadHaveBeenInfo(userId);
    }
}
