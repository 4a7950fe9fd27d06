package com.taldaro.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldaro.m.model.ProfileHolders.ProfileInfo;
import com.taldaro.m.model.ProfileHolders.ProfileUserHolder;
import com.taldaro.model.PlaceLocation;
import com.taldaro.model.UserProfile;
import com.taldaro.media.TextHelper;
import com.taldaro.event.EventBus;
import com.taldaro.profile.lib.MileageInfoDialog;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Shows lives-in, hometown, languages, website and mileage of a profile, filled from the user in
 * the latest launch or change event.
 */
public class ProfileInformFragment extends LocationFragment implements View.OnClickListener {
    private Context context;

    private LinearLayout livesInLayout;

    private TextView livesInText, hometownText, languageText, websiteText;
    private TextView mileageText;
    private ImageView livesInArrow;

    private UserProfile user;

    private boolean paused = false;
    private boolean isMyProfile = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_inform_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.context = getActivity();

        this.livesInLayout = (LinearLayout) view.findViewById(R.id.profile_inform_lives_in);
        this.livesInText = (TextView) view.findViewById(R.id.tv_inform_lives_in);
        this.livesInArrow = (ImageView) view.findViewById(R.id.iv_inform_lives_in_arrow);

        this.hometownText = (TextView) view.findViewById(R.id.tv_inform_hometown);
        this.languageText = (TextView) view.findViewById(R.id.tv_inform_language);
        this.websiteText = (TextView) view.findViewById(R.id.tv_inform_website);

        this.mileageText = (TextView) view.findViewById(R.id.tv_inform_mileage);
        view.findViewById(R.id.iv_mileage_info).setOnClickListener(this);

        EventBus.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(this);
    }

    private void applyHints() {
        // Hints appear only on the owner's profile, prompting for empty fields. For other users,
        // empty fields stay blank.
        if (isMyProfile) {
            livesInText.setHint(R.string.profile_default_lives_in);
            hometownText.setHint(R.string.profile_default_hometown);
            languageText.setHint(R.string.profile_default_languages);
            websiteText.setHint(R.string.profile_default_website);
        } else {
            livesInText.setHint(null);
            hometownText.setHint(null);
            languageText.setHint(null);
            websiteText.setHint(null);
        }
    }

    /**
     * Used both for the city cached in prefs and for a resolved location. The hint is removed, so
     * an empty city name leaves the row blank apart from the location symbol and arrow.
     */
    private void parseGeocodeResponse(String cityName) {
        livesInText.setHint(null);
        livesInText.setText(cityName);
        livesInText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.profile_location_symbol, 0);
        livesInArrow.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onLocationResolved(final PlaceLocation location) {
        // Only the owner's city is cached, under "location", so the next load can show it before
        // the geocode result arrives.
        if (!isAdded() || location == null) return;
        if (isMyProfile) {
            UserPrefs.set(context, "location", location.cityName);
        }

        parseGeocodeResponse(location.cityName);
        // The listener captures this location. Each later resolution replaces it.
        livesInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocation(location);
            }
        });
    }

    @Override
    protected void onMileageLoaded(ArrayList<String> unitList, ArrayList<String> valueList) {
        if (!isAdded()) return;
        // Units and values go to the dialog as parallel lists. A null list or differing lengths
        // shows no dialog.
        if (unitList == null || valueList == null) return;
        if (unitList.size() != valueList.size()) return;
        new MileageInfoDialog(context, unitList, valueList).show();
    }

    @Subscribe
    public void onProfileLaunch(ProfileInfo info) {
        if (paused) return;
        isMyProfile = info.isMyProfile;
        user = info.user;
        getLanguageCode();
    }

    @Subscribe
    public void onProfileChange(ProfileUserHolder holder) {
        user = holder.user;
        getLanguageCode();
    }

    protected void getLanguageCode() {
        // Fills every info field from user. Nothing happens without an attached view or a user.
        if (!isAdded() || user == null) return;

        applyHints();

        // For the owner, the cached city shows at once. A later geocode of user.location
        // overwrites it when resolved.
        if (isMyProfile && !TextUtils.isEmpty(UserPrefs.get(context, "location"))) {
            parseGeocodeResponse(UserPrefs.get(context, "location"));
        }
        if (!TextUtils.isEmpty(user.location)) {
            requestGeocode(user.location);
        } else {
            livesInText.setText(null);
            livesInText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            livesInArrow.setVisibility(View.GONE);
            livesInLayout.setOnClickListener(null);
            livesInLayout.setClickable(false);
            applyHints();
        }

        hometownText.setText(getCountryName(user.hometown));
        languageText.setText(user.language);
        websiteText.setText(user.website);
        mileageText.setText(TextHelper.formatCommaValue(user.mileage));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_mileage_info:
                loadMileageInfo();
                break;
        }
    }
}
