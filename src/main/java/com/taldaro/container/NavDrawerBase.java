package com.taldaro.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taldaro.cache.CacheHelper;
import com.taldaro.device.NetworkUtils;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.SocialParser;
import com.taldaro.api.TimelineParser;
import com.taldaro.api.UserApi;
import com.taldaro.model.UserProfile;
import com.taldaro.media.InputValidator;
import com.taldaro.media.ToastHelper;
import com.taldaro.session.LaunchStarter;
import com.taldaro.user.UserPrefs;
import com.taldaro.profile.ProfileActivity;
import com.taldaro.setting.SettingActivity;
import com.taldaro.timeline.TimelineActivity;
import com.taldaro.travalloon.R;

public abstract class NavDrawerBase extends RelativeLayout 
{
    private Context context;

    public NavDrawerBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public abstract void onTimelineReady(boolean hasUnreadItems);

    public abstract void onUserInformReady(UserProfile cachedUser);

    protected void loadUserInform()
    {
        final String url = UserApi.getUserInformURL(UserPrefs.get(context));
        final String cache = CacheHelper.get(context, url);
        if (!TextUtils.isEmpty(cache))
        {
            onUserInformReady(SocialParser.parseUser(cache));
        }
        requestUserInform(url);
    }
    
    protected void openProfile()
    {
        final Context context = this.context;
        if (NetworkUtils.isConnected(context))
        {
            if (!InputValidator.isBrowsingUser(context))
            {
                context.startActivity(new Intent(context, ProfileActivity.class));
                if (context instanceof Activity)
                {
                    ((Activity)context).overridePendingTransition(R.anim.slide_in, R.anim.step_back);
                }
            }
            else
            {
                LaunchStarter.start(context);
            }
        }
        else
        {
            ToastHelper.networkError(context);
        }
    }

    protected void openSettings()
    {
        final Context context = this.context;
        if (!InputValidator.isBrowsingUser(context))
        {
            context.startActivity(new Intent(context, SettingActivity.class));
            if (context instanceof Activity)
            {
                ((Activity)context).overridePendingTransition(R.anim.slide_in, R.anim.step_back);
            }
        }
        else
        {
            LaunchStarter.start(context);
        }
    }

    protected void openTimeline()
    {
        final Context context = this.context;
        if (!InputValidator.isBrowsingUser(context))
        {
            context.startActivity(new Intent(context, TimelineActivity.class));
            if (context instanceof Activity)
            {
                ((Activity)context).overridePendingTransition(R.anim.slide_in, R.anim.step_back);
            }
        }
        else
        {
            LaunchStarter.start(context);
        }
    }

    protected void requestUserInform(final String url)
    {
        if (NetworkUtils.isConnected(context))
        {
            if (!InputValidator.isBrowsingUser(context))
            {
                UserApi.requestUserInform(context, url, new ApiRequests.ResponseCallback()
                {
                    @Override
                    public void onError(int code, String message)
                    {
                        ApiRequests.handleRESTError(context, code);
                    }

                    @Override
                    public void onSuccess(String json)
                    {
                        if (!TextUtils.isEmpty(json))
                        {
                            CacheHelper.set(context, url, json);
                            onUserInformReady(SocialParser.parseUser(json));
                        }
                    }
                });
            }
        }
        else
        {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    protected void refreshTimelineCount()
    {
        if (NetworkUtils.isConnected(context))
        {
            if (!InputValidator.isBrowsingUser(context))
            {
                UserApi.requestUnReadTimeLineCount(context, UserPrefs.get(context), new ApiRequests.ResponseCallback()
                {
                    @Override
                    public void onError(int code, String message)
                    {
                        onTimelineReady(false);
                    }

                    @Override
                    public void onSuccess(String json)
                    {
                        if (json != null)
                        {
                            boolean hasUnreadItems = TimelineParser.parseUnreadTimelineCount(json) > 0;
                            if (hasUnreadItems)
                            {
                                onTimelineReady(true);
                            }
                        }
                    }
                });
            }
        }
        else
        {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    protected void updateSignInDate(final String uid)
    {
        if (NetworkUtils.isConnected(context))
        {
            UserApi.updateSignInDate(context, uid, new ApiRequests.ResponseCallback()
            {
                @Override
                public void onError(int code, String message){}

                @Override
                public void onSuccess(String json){}
            });
        }
        else
        {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }
}
