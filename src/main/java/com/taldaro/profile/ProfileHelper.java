/*
 * Static helpers for the profile feature: building country code and name lists from a bundled JSON
 * asset, and opening a user's profile screen. showProfile first looks for cached user JSON under
 * the user-info URL and, if found, opens ProfileActivity from it straight away. Only on a cache
 * miss does fetchAndShowProfile request the data, showing a spinner and opening the screen once a
 * non-empty response arrives. Both country lists are read from the same asset in the same order,
 * which keeps them aligned by index for LocationFragment.
 */
package com.taldaro.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.SocialParser;
import com.taldaro.api.UserApi;
import com.taldaro.model.UserProfile;
import com.taldaro.travalloon.R;
import com.taldaro.cache.AssetLoader;
import com.taldaro.cache.CacheHelper;
import com.taldaro.device.NetworkUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileHelper {
    /**
     * This is the extra key under which ProfileActivity receives the UserProfile.
     */
    public static final String PARAM_PROFILE_USER = "profile_user";
    public static final String PARAM_IMAGE_URL = "image_url";

    /**
     * Putting the user into the Intent compiles only because UserProfile is Serializable or
     * Parcelable. The transition is applied only when the context is an Activity.
     */
    private static void startProfileActivity(Context context, UserProfile user) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(PARAM_PROFILE_USER, user);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in, R.anim.step_back);
        }
    }

    /**
     * Each asset element is an object whose first key is the code and whose value is the name, so
     * [{"KR":"Korea"}] gives ["KR"] here and ["Korea"] from getCountryNameList.
     */
    public static ArrayList<String> getCountryCodeList(Context context) {
        ArrayList<String> countries = new ArrayList<String>();
        String name = context.getString(R.string.profile_country_asset);
        JSONArray codeList = AssetLoader.getJSONArray(context, name);
        int length = codeList.length();
        if (codeList != null && length > 0) {
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject codeInfo = codeList.getJSONObject(i);
                    Iterator<String> iterator = codeInfo.keys();
                    String code = iterator.next();
                    countries.add(code);
                } catch (JSONException e) {
                    // An element that fails to parse is skipped and the loop goes on.
                    e.printStackTrace();
                }
            }
        }
        return countries;
    }

    /**
     * Reads the same asset as getCountryCodeList and keeps the value stored under each element's
     * first key.
     */
    public static ArrayList<String> getCountryNameList(Context context) {
        ArrayList<String> countries = new ArrayList<String>();
        String name = context.getString(R.string.profile_country_asset);
        JSONArray codeList = AssetLoader.getJSONArray(context, name);
        int length = codeList.length();
        if (codeList != null && length > 0) {
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject codeInfo = codeList.getJSONObject(i);
                    Iterator<String> iterator = codeInfo.keys();
                    String code = iterator.next();
                    String countryName = codeInfo.getString(code);
                    countries.add(countryName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return countries;
    }

    public static void showProfile(Context context, String userId, String imageUrl) {
        String url = UserApi.getUserInformURL(userId);
        String json = CacheHelper.get(context, url);
        if(!TextUtils.isEmpty(json)) {
            // A cache hit opens the screen with no network call or spinner.
            startProfileActivity(context, SocialParser.parseUser(json));
        } else {
            fetchAndShowProfile(context, url, imageUrl);
        }
    }

    private static void fetchAndShowProfile(final Context context, final String url, final String imageUrl) {
        if(NetworkUtils.isConnected(context)) {
            final ImmersiveSpinnerDialog progress = new ImmersiveSpinnerDialog(context);
            progress.show();
            UserApi.requestUserInform(context, url, new ApiRequests.ResponseCallback() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    // Error code 1011 gets its own toast, profile_deactivate_user; every other
                    // code goes to the shared REST error handler.
                    if(errorCode == 1011) {
                        Toast.makeText(context, R.string.profile_deactivate_user, Toast.LENGTH_LONG).show();
                    } else {
                        ApiRequests.handleRESTError(context, errorCode);
                    }
                    progress.dismiss();
                }

                @Override
                public void onSuccess(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        startProfileActivity(context, SocialParser.parseUser(response));
                    }
                    // The spinner is dismissed on success even when the body is empty and nothing
                    // opens.
                    progress.dismiss();
                }
            });
        } else {
            // Offline, only a toast is shown and no screen opens.
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only for exactly FOLLOW_USER (1); 0 or any other value gives false.
     */
    public static boolean isFollowingUser(int isFollowing) {
        return isFollowing == ProfileConstants.FOLLOW_USER;
    }
}
