package com.taldaro.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.taldaro.api.ApiUrls;
import com.taldaro.api.HaveBeenParser;
import com.taldaro.api.RestfulListener;
import com.taldaro.profile.activity.ProfileHaveBeenMapActivity;
import com.taldaro.cache.CacheHelper;

public abstract class ProfileMapBaseFragment extends androidx.fragment.app.Fragment implements RestfulListener {
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    protected abstract void showHaveBeenSummary(String haveBeenLevel, int countryCount, int destCount);

    protected void onHaveBeenLoaded(String response) {
        showHaveBeenSummary(HaveBeenParser.parseHaveBeenLevel(response),
                HaveBeenParser.parseHaveBeenCountryCount(response),
                HaveBeenParser.parseHaveBeenDestinationCount(response)
        );
    }

    /**
     * A cached summary, keyed by the request URL, is shown at once when present. The request is
     * still always sent silently, and its response arrives through this fragment's RestfulListener
     * callbacks.
     */
    protected void loadHaveBeenInfo(String userId) {
        String url = ApiUrls.Endpoints.PlaceEndpoints.summary(userId);
        String cachedValue = CacheHelper.get(context, url);
        if (!TextUtils.isEmpty(cachedValue)) {
            onHaveBeenLoaded(cachedValue);
        }
        ApiUrls.with(context).load(url)
                .listen(this)
                .silently(true)
                .exe();
    }

    protected void openHaveBeenMap(String userId, boolean isMyProfile, int countryCount, int destCount) {
        Intent intent = new Intent(context, ProfileHaveBeenMapActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("is_my_profile", isMyProfile);
        intent.putExtra("country_count", countryCount);
        intent.putExtra("dest_count", destCount);
        // The result returns under request code 6001.
        startActivityForResult(intent, ProfileConstants.REQ_HAVEBEEN);
    }
}
