/*
 * Static helpers that open the app's screens through explicit intents. Each builds an Intent for
 * one activity, puts its arguments in as named extras, and starts it. Several first check
 * connectivity and show a network-error toast instead of launching. Overloads taking an Activity
 * and views start a shared-element transition that pairs source views with same-named views on the
 * target screen. They set "use-transition" to true, and their Context counterparts set it to
 * false. Result-expecting variants either cast the Context to Activity or start from a Fragment,
 * so the result returns there.
 */
package com.taldaro.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.taldaro.dashboard.activity.DashboardHaveBeenGuideActivity;
import com.taldaro.dashboard.activity.DashboardNoticeDetailActivity;
import com.taldaro.destination.DestnationPickActivity;
import com.taldaro.device.NetworkUtils;
import com.taldaro.mingle.MingleConstants;
import com.taldaro.model.Announcement;
import com.taldaro.model.CityLocation;
import com.taldaro.model.PlaceLocation;
import com.taldaro.model.Playlist;
import com.taldaro.model.Video;
import com.taldaro.mingle.MingleTypeActivity;
import com.taldaro.mingle.detail.MingleDetailActivity;
import com.taldaro.mingle.detail.MingleShowYoutubeActivity;
import com.taldaro.mingle.register.MingleNewPostActivity;
import com.taldaro.profile.activity.ProfileShowImageActivity;
import com.taldaro.watch.WatchClipsActivity;
import com.taldaro.watch.WatchFeaturedMoreActivity;
import com.taldaro.watch.curation.WatchCurationActivity;
import com.taldaro.watch.detail.WatchDetailActivity;
import com.taldaro.watch.search.WatchSearchActivity;
import com.taldaro.watch.search.WatchSearchResultActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Navigator {

    /**
     * Opens the picker only when connected. autoPlay travels under the "newbie" key and
     * placeLocation under "home".
     */
    public static void destination(Context context, PlaceLocation placeLocation,
                                   PlaceLocation destination, boolean autoPlay) {
        if (NetworkUtils.isConnected(context)) {
            Intent intent = new Intent(context, DestnationPickActivity.class);
            intent.putExtra("newbie", autoPlay);
            intent.putExtra("home", placeLocation);
            intent.putExtra("destination", destination);
            context.startActivity(intent);
        } else {
            ToastHelper.networkError(context);
        }
    }

    /**
     * Navigate to Watch > Clips pages.
     */
    public static void watchClips(Context context, CityLocation placeLocation) {
        // The city location is passed under the "video_stat" key.
        Intent intent = new Intent(context, WatchClipsActivity.class);
        intent.putExtra("video_stat", placeLocation);
        context.startActivity(intent);
    }

    /**
     * Navigate to Watch > Search > result page.
     */
    public static void watchSearchResult(Context context, String keyword, String type) {
        // keyword and type arrive as "search_query" and "search_type".
        Intent intent = new Intent(context, WatchSearchResultActivity.class);
        intent.putExtra("search_query", keyword);
        intent.putExtra("search_type", type);
        context.startActivity(intent);
    }

    public static void watchSearch(Context context) {
        Intent intent = new Intent(context, WatchSearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * video must be non-null, since its fields are read here. The title joins city and country
     * with Locale.ENGLISH, for example "Lisbon, Portugal", and the whole Video is sent along with
     * its separate fields.
     */
    public static void watchDetail(Context context, Video video) {
        Intent intent = new Intent(context, WatchDetailActivity.class);
        intent.putExtra("detail_title",
                String.format(Locale.ENGLISH, "%s, %s", video.city_name, video.country_name));
        intent.putExtra("video_title", video.title);
        intent.putExtra("video_id", video.id);
        intent.putExtra("video_u_id", video.video_uid);
        intent.putExtra("video_thumbnail_url", video.video_thumbnail_url);
        intent.putExtra("video", video);
        intent.putExtra("use-transition", false);
        context.startActivity(intent);
    }

    /**
     * Navigate to Watch > Watch Detail page.
     */
    public static void watchDetail(Activity activity,
                                   String detailTitle,
                                   String videoTitle,
                                   int videoId,
                                   String videoUId,
                                   String imageUrl,
                                   ImageView image, View dummy) {
        // Unlike the Context overload, no Video object is sent, only its separate fields.
        Intent intent = new Intent(activity, WatchDetailActivity.class);
        intent.putExtra("detail_title", detailTitle);
        intent.putExtra("video_title", videoTitle);
        intent.putExtra("video_id", videoId);
        intent.putExtra("video_u_id", videoUId);
        intent.putExtra("video_thumbnail_url", imageUrl);
        intent.putExtra("use-transition", true);

        List<Pair<View, String>> pairs = new ArrayList<>();
        // The system bar background views exist only from Lollipop onward and may be missing. Each
        // is therefore added only when found, under the platform's transition names.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View status = activity.findViewById(android.R.id.statusBarBackground);
            View navigation = activity.findViewById(android.R.id.navigationBarBackground);
            if (status != null) {
                pairs.add(Pair.create(status, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
            }
            if (navigation != null) {
                pairs.add(Pair.create(navigation, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME));
            }
        }
        // These names pair the thumbnail and dummy views with the views of the same names on the
        // target screen. mingleVideo reuses the same two names.
        pairs.add(Pair.create(image, "watch_detail_thumbnail"));
        pairs.add(Pair.create(dummy, "watch_detail_video_dummy"));

        // Every pair becomes a shared element, and the resulting options bundle drives the launch
        // below.
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                pairs.toArray(new Pair[pairs.size()])).toBundle();
        ContextCompat.startActivity(activity, intent, bundle);
    }

    /**
     * Navigate to Watch > featured list.
     */
    public static void featuredMore(Context context) {
        Intent intent = new Intent(context, WatchFeaturedMoreActivity.class);
        context.startActivity(intent);
    }

    /**
     * Navigate to Watch > curation page.
     */
    public static void curation(Activity activity,
                                Playlist curation,
                                ImageView image,
                                TextView title) {
        // Shares the image and title with the curation screen.
        Intent intent = new Intent(activity, WatchCurationActivity.class);
        intent.putExtra("video_curation", curation);
        intent.putExtra("use-transition", true);

        List<Pair<View, String>> pairs = new ArrayList<>();
        pairs.add(Pair.create(image, "watch_curation_image"));
        pairs.add(Pair.create(title, "watch_curation_title"));

        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                pairs.toArray(new Pair[pairs.size()])).toBundle();
        ContextCompat.startActivity(activity, intent, bundle);
    }

    /**
     * A plain launch without shared elements; DeepLinkHandler opens curations through this
     * overload.
     */
    public static void curation(Context context, Playlist curation) {
        Intent intent = new Intent(context, WatchCurationActivity.class);
        intent.putExtra("video_curation", curation);
        intent.putExtra("use-transition", false);
        context.startActivity(intent);
    }

    /**
     * Navigate to Mingle > register activity for asking.
     */
    public static void mingleRegType(Context context, int requestCode) {
        // context must be an Activity, or the cast below throws ClassCastException. The result
        // returns to that activity under requestCode.
        Intent intent = new Intent(context, MingleTypeActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * A null fragment does nothing. Otherwise the result goes to the fragment's onActivityResult.
     */
    public static void mingleRegType(androidx.fragment.app.Fragment fragment, int requestCode) {
        if (fragment != null) {
            Intent intent = new Intent(fragment.getActivity(), MingleTypeActivity.class);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public static void mingleRegister(androidx.fragment.app.Fragment fragment, String type,
                                      String imagePreface, int requestCode) {
        if (fragment != null) {
            // fragment.getActivity() supplies the intent's context, and the result returns to the
            // fragment.
            Intent intent = new Intent(fragment.getActivity(), MingleNewPostActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("image_preface", imagePreface);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Navigate to Mingle > new post for sharing video.
     */
    public static void mingleShareFromWatch(Context context, String type, String imagePreface,
                                            Video video, int requestCode) {
        // Sends the same extras as mingleRegister plus the Video. context must be an Activity for
        // the cast.
        Intent intent = new Intent(context, MingleNewPostActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("image_preface", imagePreface);
        intent.putExtra("video", video);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Navigate to Mingle > post detail page
     */
    public static void mingleDetail(Context context, int postId) {
        // No connectivity check here, unlike startAskDetailActivity, and no result is expected.
        Intent intent = new Intent(context, MingleDetailActivity.class);
        intent.putExtra("post_id", postId);
        context.startActivity(intent);
    }

    /**
     * Navigate to Mingle > post detail page, expecting a result in the activity.
     */
    public static void startAskDetailActivity(Context context, int postId) {
        // The request code is always MingleConstants.REQ_SHOW_QUESTION, and context must be an
        // Activity.
        if (NetworkUtils.isConnected(context)) {
            Intent intent = new Intent(context, MingleDetailActivity.class);
            intent.putExtra("post_id", postId);
            ((Activity) context).startActivityForResult(intent, MingleConstants.REQ_SHOW_QUESTION);
        } else {
            ToastHelper.networkError(context);
        }
    }

    /**
     * Navigate to Mingle > post detail page, expecting a result in the fragment.
     */
    public static void startAskDetailActivity(Context context,
                                              androidx.fragment.app.Fragment fragment, int postId) {
        // context is used for the connectivity check and the intent, while the result returns to
        // fragment, which must be non-null.
        if (NetworkUtils.isConnected(context)) {
            Intent intent = new Intent(context, MingleDetailActivity.class);
            intent.putExtra("post_id", postId);
            fragment.startActivityForResult(intent, MingleConstants.REQ_SHOW_QUESTION);
        } else {
            ToastHelper.networkError(context);
        }
    }

    /**
     * Navigate to Mingle > video detail page.
     */
    public static void mingleVideo(Activity activity, String iframe, String thumbnailUrl,
                                   ImageView image, View dummy) {
        // The iframe string is sent under the "video_id" key.
        Intent intent = new Intent(activity, MingleShowYoutubeActivity.class);
        intent.putExtra("video_id", iframe);
        intent.putExtra("video_thumbnail_url", thumbnailUrl);

        List<Pair<View, String>> pairs = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View status = activity.findViewById(android.R.id.statusBarBackground);
            View navigation = activity.findViewById(android.R.id.navigationBarBackground);
            if (status != null) {
                pairs.add(Pair.create(status, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
            }
            if (navigation != null) {
                pairs.add(Pair.create(navigation, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME));
            }
        }
        pairs.add(Pair.create(image, "watch_detail_thumbnail"));
        pairs.add(Pair.create(dummy, "watch_detail_video_dummy"));

        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                pairs.toArray(new Pair[pairs.size()])).toBundle();
        ContextCompat.startActivity(activity, intent, bundle);
    }

    public static void profileShowImage(Activity activity, String imageUrl) {
        Intent intent = new Intent(activity, ProfileShowImageActivity.class);
        intent.putExtra("image_url", imageUrl);
        // Null options give a plain launch with no transition.
        ContextCompat.startActivity(activity, intent, null);
    }

    public static void notice(Activity activity, Announcement notice, ImageView image) {
        Intent intent = new Intent(activity, DashboardNoticeDetailActivity.class);
        intent.putExtra("dashboard_notice", notice);

        List<Pair<View, String>> pairs = new ArrayList<>();
        // A single shared element, the notice image, under "transition_detail_image".
        pairs.add(Pair.create(image, "transition_detail_image"));

        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                pairs.toArray(new Pair[pairs.size()])).toBundle();
        ContextCompat.startActivity(activity, intent, bundle);
    }

    public static void haveBeen(Context context) {
        // The same connectivity gate as destination: a toast replaces the launch when offline.
        if (NetworkUtils.isConnected(context)) {
            Intent intent = new Intent(context, DashboardHaveBeenGuideActivity.class);
            context.startActivity(intent);
        } else {
            ToastHelper.networkError(context);
        }
    }
}
