/*
 * Pages a user's following or follower list and delivers every outcome to the subclass through
 * addFollowUsers. request builds the endpoint from the intent extras and an offset. The callbacks
 * then pass on a parsed page, an empty list or null.
 */
package com.taldaro.profile.activity;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.RestfulListener;
import com.taldaro.api.SocialParser;
import com.taldaro.device.NetworkUtils;
import com.taldaro.model.FollowUserProfile;
import com.taldaro.user.UserPrefs;
import com.taldaro.view.TraceCompatActivity;

import java.util.ArrayList;

/**
 * Base of the following/follower list: pages the list of the "user_id" extra and hands each page
 * to addFollowUsers. The "is_following_user" extra picks the list.
 */
public abstract class AbsProfileFollowActivity extends TraceCompatActivity implements RestfulListener {

    /**
     * Receives null for no connection or a failed request, an empty list for error 1011, and the
     * parsed page otherwise.
     */
    protected abstract void addFollowUsers(ArrayList<FollowUserProfile> userList);

    protected boolean isFollowingList() {
        return getIntent().getBooleanExtra("is_following_user", false);
    }

    @Override
    public void request(int offset, boolean silently) {
        String userId = getIntent().getStringExtra("user_id");
        // Both endpoints take the same user id, the stored user prefs and the offset, so only the
        // extra decides which list is paged.
        String url = isFollowingList()
                ? ApiUrls.Endpoints.UserEndpoints.following(userId, UserPrefs.get(this), offset)
                : ApiUrls.Endpoints.UserEndpoints.follower(userId, UserPrefs.get(this), offset);
        // When offline, the subclass is told at once with null, and the request is still sent.
        if (!NetworkUtils.isConnected(this)) addFollowUsers(null);
        ApiUrls.with(this).load(url).listen(this).silently(silently).exe();
    }

    @Override
    public void onSuccess(String body) {
        addFollowUsers(SocialParser.parseFollowUsers(body));
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // 1011: no (more) users, the same as an empty page
        if (errorCode == 1011) {
            addFollowUsers(new ArrayList<FollowUserProfile>());
        } else {
            ApiRequests.handleRESTError(getApplicationContext(), errorCode);
            addFollowUsers(null);
        }
    }

    @Override
    public String getScreenName() {
        // This uses the same extra, so the screen name matches the list shown.
        return isFollowingList() ? "Profile-following" : "Profile-follower";
    }
}
