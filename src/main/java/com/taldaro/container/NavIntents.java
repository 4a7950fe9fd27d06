/*
 * Static helpers that interpret launch and notification intents. They map NavParams indexes to new
 * fragment instances, detect notification and link intents, send fire-and-forget server requests,
 * and post bus markers that NavDrawer turns into radio-button checks. startActivity is the main
 * routing path: it reports the notification as read, posts MoveToAskMarker for the mingle index,
 * then starts the named activity when one is given.
 */
package com.taldaro.container;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.taldaro.event.EventBus;
import com.taldaro.device.NetworkUtils;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.m.model.FragmentHolders.MoveToReadMarker;
import com.taldaro.m.model.FragmentHolders.MoveToAskMarker;
import com.taldaro.media.InputValidator;
import com.taldaro.dashboard.DashboardFragment;
import com.taldaro.mingle.MingleFragment;
import com.taldaro.read.ReadFragment;
import com.taldaro.watch.WatchHomeFragment;
import com.taldaro.user.UserPrefs;
import com.taldaro.travalloon.R;

public class NavIntents
{
    /**
     * Both callbacks are empty, so neither a success nor an error is acted on. notiId is null when
     * the intent carries no notification id.
     */
    private static void requestTimelineRead(Context context, String notiId)
    {
        UserApi.requestTimeLineRead(context, UserPrefs.get(context), notiId, new ApiRequests.ResponseCallback()
        {
            @Override
            public void onError(int code, String message){}

            @Override
            public void onSuccess(String json){}
        });
    }

    public static void downloadBook(Context context, Intent intent)
    {
        final String bid = intent.getStringExtra("bid");
        final String accessCode = intent.getStringExtra("access_code");
        final String model = Build.MODEL;
        // The download is reported only when the device is online and the user is not a browsing
        // user; otherwise nothing is sent. An error passes its response code to
        // ApiRequests.handleRESTError.
        if (NetworkUtils.isConnected(context) && !InputValidator.isBrowsingUser(context))
        {
            UserApi.sendDownloadBookInform(context, UserPrefs.get(context), bid, model, accessCode, new ApiRequests.ResponseCallback()
            {
                @Override
                public void onError(int code, String message)
                {
                    ApiRequests.handleRESTError(context, code);
                }

                @Override
                public void onSuccess(String json) {}
            });
        }
    }

    /**
     * A registered NavDrawer reacts to MoveToReadMarker by clearing its group and checking the
     * read button, which posts the READ index. The same index is returned to the caller.
     */
    public static int getDefaultFragment()
    {
        EventBus.post(new MoveToReadMarker());
        return NavParams.READ;
    }

    /**
     * Each call builds a new fragment instance. An index outside the four NavParams values returns
     * null.
     */
    public static Fragment getFragment(int index)
    {
        switch (index)
        {
            case NavParams.READ:
            {
                return new ReadFragment();
            }
            case NavParams.MINGLE:
            {
                return new MingleFragment();
            }
            case NavParams.DASHBOARD:
            {
                return new DashboardFragment();
            }
            case NavParams.WATCH:
            {
                return new WatchHomeFragment();
            }
        }

        return null;
    }

    /**
     * The intent has no target component; it only carries the "vallooncard" flag, the book id and
     * the category id as extras.
     */
    public static Intent getValloonCardData(final String bid, int catId)
    {
        Intent intent = new Intent();
        intent.putExtra("vallooncard", true);
        intent.putExtra("bid", bid);
        intent.putExtra("category_id", catId);
        return intent;
    }

    /**
     * True only when the notification id extra is present and non-empty.
     */
    public static boolean isFCMNotification(Intent intent)
    {
        String notiId = intent.getStringExtra(NavParams.PARAM_NOTIFICATION_ID);
        return notiId != null && notiId.length() != 0;
    }

    /**
     * Compares the data URI's host with a string resource; a missing URI or host gives false.
     */
    public static boolean isKakaoLink(Context context, Intent intent)
    {
        final Uri data = intent.getData();
        if (data != null && data.getHost() != null)
        {
            return context.getString(R.string.kakaolink_host).equals(data.getHost());
        }
        return false;
    }

    public static void startActivity(Context context, Intent intent)
    {
        // A missing fragment extra defaults to READ, for which postMingleSelected does nothing.
        final int fragment = intent.getIntExtra(NavParams.PARAM_FRAGMENT, NavParams.READ);
        final String activity = intent.getStringExtra(NavParams.PARAM_ACTIVITY);
        final String param = intent.getStringExtra(NavParams.PARAM_ARGUMENTS);

        try
        {
            // The read report is sent before any routing, even when the notification id extra is
            // absent.
            requestTimelineRead(context, intent.getStringExtra(NavParams.PARAM_NOTIFICATION_ID));
            postMingleSelected(fragment);
            // Without an activity extra, only the read report and the optional mingle marker
            // happen.
            if (activity == null)
            {
                return;
            }
            // The activity extra must be a fully qualified class name. An unknown name throws
            // ClassNotFoundException, which is printed and skips the launch. The arguments are
            // forwarded under the literal key "arguments", the same value as PARAM_ARGUMENTS.
            Intent activityIntent = new Intent(context, Class.forName(activity));
            activityIntent.putExtra("arguments", param);
            context.startActivity(activityIntent);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    private static void postMingleSelected(int fragment)
    {
        if (fragment == NavParams.MINGLE)
        {
            EventBus.post(new MoveToAskMarker());
        }
    }

}
