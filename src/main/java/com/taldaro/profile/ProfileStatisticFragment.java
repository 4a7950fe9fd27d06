package com.taldaro.profile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.RestfulListener;
import com.taldaro.api.SocialParser;
import com.taldaro.m.model.ProfileHolders.ProfileInfo;
import com.taldaro.m.model.ProfileHolders.TagCountHolder;
import com.taldaro.model.UserProfile;
import com.taldaro.media.TextHelper;
import com.taldaro.event.EventBus;
import com.taldaro.profile.activity.ProfileMyVideoActivity;
import com.taldaro.travalloon.R;

import com.squareup.otto.Subscribe;

/**
 * Shows followed-tag and mingle counts, and opens the matching lists when a row is tapped.
 */
public class ProfileStatisticFragment extends ProfileNavFragment implements View.OnClickListener, RestfulListener {

    private Context context;

    private LinearLayout tagLayout;
    private LinearLayout mingleLayout;

    private UserProfile user;

    private TextView tagCountText;
    private TextView mingleCountText;

    private boolean paused = false;
    private boolean isMyProfile = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_statistic_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.context = getActivity();

        tagLayout = (LinearLayout) view.findViewById(R.id.profile_statistic_tag);
        mingleLayout = (LinearLayout) view.findViewById(R.id.profile_statistic_mingle);

        tagCountText = (TextView) view.findViewById(R.id.tv_statistic_tag);
        mingleCountText = (TextView) view.findViewById(R.id.tv_statistic_mingle);
        view.findViewById(R.id.profile_statistic_video).setOnClickListener(this);

        EventBus.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // On resume, the owner's tag count is fetched again, silently. The method argument is not
        // read by request, and the user check is needed because request reads user.id.
        if (isMyProfile && user != null) request(Integer.MIN_VALUE, true);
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

    private void showTagCount(int tagCount) {
        // getQuantityString picks the plural form from the raw count, while the displayed number
        // is the formatted value.
        tagCountText.setText(getResources().
                getQuantityString(R.plurals.profile_statistic_my_tag, tagCount, TextHelper.formatCommaValue(tagCount)));
    }

    @Subscribe
    public void onChangeTag(TagCountHolder evt) {
        showTagCount(evt.tagCount);
    }

    @Subscribe
    public void onProfileLaunch(ProfileInfo info) {
        if (paused) return;
        isMyProfile = info.isMyProfile;
        user = info.user;
        refreshViews();
    }

    @Override
    protected void onTagCountChanged(int count) {
        if (!isAdded()) return;
        showTagCount(count);
    }

    protected void refreshViews() {
        if (!isAdded()) return;
        Resources res = getResources();
        if (user != null) {
            showTagCount(user.following_tag_count);
            mingleCountText.setText(res.getQuantityString(R.plurals.profile_statistic_my_mingle,
                    user.mingle_count, TextHelper.formatCommaValue(user.mingle_count)));
            tagLayout.setOnClickListener(this);
            // The tag row is always clickable. The mingle row gets a listener only when isPositive
            // accepts mingle_count.
            if (isPositive(user.mingle_count)) mingleLayout.setOnClickListener(this);
        } else {
            // Without a user, both counts show zero.
            showTagCount(0);
            mingleCountText.setText(res.getQuantityString(R.plurals.profile_statistic_my_mingle, 0, 0));
        }
    }

    @Override
    public void onClick(View v) {
        if (user == null) return;
        switch (v.getId()) {
            case R.id.profile_statistic_tag:
                openMyTags(user.id, isMyProfile, user.following_tag_count);
                break;
            case R.id.profile_statistic_mingle:
                // The mingle list gets the count text as currently displayed, not the raw number.
                openMyMingle(user.id, mingleCountText.getText().toString(), user.question_count, user.answer_count,
                        user.bookmark_count);
                break;
            case R.id.profile_statistic_video:
                Intent intent = new Intent(context, ProfileMyVideoActivity.class);
                intent.putExtra(ProfileConstants.PARAM_TITLE, getString(R.string.profile_statistic_my_video_title));
                intent.putExtra(ProfileConstants.PARAM_USER_ID, user.id);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void request(int method, boolean silently) {
        ApiUrls.with(context).load(ApiUrls.Endpoints.UserEndpoints.tagFollowingCount(user.id))
                .listen(this).silently(silently).exe();
    }

    @Override
    public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
            onTagCountChanged(SocialParser.parseFollowingTagCount(response));
        }
    }

    @Override
    public void onError(int code, String description) {
        // Code 1011 is shown as a zero tag count instead of going to the shared error handler.
        if (code == 1011) {
            onTagCountChanged(0);
        } else {
            ApiRequests.handleRESTError(context, code);
        }
    }
}
