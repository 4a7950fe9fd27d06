/*
 * Abstract base layout for the detail screen that bundles helpers its subclasses call from their
 * binding and click code. It keeps the constructing context and an API key read from resources. It
 * sizes an image pager from the screen width and turns an internal link into an OK result for the
 * calling activity. It fetches Places details and hands the name and address to the subclass
 * through onPlaceLoaded, and it opens location or video screens. Several helpers cast the context
 * to Activity, so these views must live inside an activity.
 */
package com.taldaro.mingle.detail.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.container.NavIntents;
import com.taldaro.device.NetworkUtils;
import com.taldaro.device.ScreenUtils;
import com.taldaro.media.Navigator;
import com.taldaro.model.Question;
import com.taldaro.mingle.detail.MingleShowLocationActivity;
import com.taldaro.travalloon.R;
import com.taldaro.wrapper.VolleyRequests;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MingleDetailBaseView extends LinearLayout {

    /**
     * Base of the Places details request; the key is appended right after the trailing key= and
     * the other query parameters follow in requestPlaceDetails.
     */
    private final static String PLACE_DETAILS_URL = "https://maps.googleapis.com/maps/api/place/details/json?key=";
    private Context context;
    private String  googleAppId;

    public MingleDetailBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.googleAppId = context.getString(R.string.google_app_id);
    }

    protected ViewGroup.LayoutParams adjustPagerLayout(ViewPager pager) {
    	ViewGroup.LayoutParams params = pager.getLayoutParams();
        Resources res = context.getResources();
        
        int leftItemSpace = (int) res.getDimension(R.dimen.ask_detail_activity_spacing);
        int imagePagerPadding = (int) res.getDimension(R.dimen.ask_detail_image_pager_padding);

        // Height is the screen width less both side spacings and both pager paddings; with a 1080
        // px screen, 16 px spacing and 8 px padding it is 1080 - 32 - 16 = 1032. The pager's own
        // params object is changed and returned for the caller to reapply.
        params.height = ScreenUtils.getWidth(context) - (leftItemSpace * 2) - (imagePagerPadding * 2);
        return params;
    }

    protected void returnValloonCard(String internal_link) {
        // Nothing happens for a null or empty link, or when category_id or bid is missing; only
        // with both, e.g. ?category_id=3&bid=abc, is RESULT_OK set with those values and the
        // hosting activity finished.
        if (!TextUtils.isEmpty(internal_link)) {
            Uri uri = Uri.parse(internal_link);
            int category_id = parseCategoryId(uri);
            String bid      = parseBid(uri);

            if (category_id != -1 && !TextUtils.isEmpty(bid)) {
                Activity activity = (Activity) context;
                activity.setResult(Activity.RESULT_OK,
                        NavIntents.getValloonCardData(bid, category_id));
                activity.finish();
            }
        }
    }

    protected void requestPlaceDetails(String placeId) {
        // Locale.US keeps the format call locale-neutral, while the device language is passed so
        // the Places response comes back localized.
        String url = String.format(Locale.US,
                "%s%s&placeid=%s&language=%s",
                PLACE_DETAILS_URL,
                googleAppId,
                placeId,
                Locale.getDefault().getLanguage());

        VolleyRequests.request(context, 0, url, new VolleyRequests.ResponseCallback() {
			@Override
			public void onResponse(String message) {
				if (message != null) {
					try {
						JSONObject jData = new JSONObject(message);
						// A response without a result object throws JSONException here, so
						// onPlaceLoaded is skipped and only the stack trace is printed; a null
						// message is ignored entirely.
						JSONObject jResult = jData.getJSONObject("result");
						
						String name;
						
						// Missing name or formatted_address fields are passed on as null rather
						// than failing the whole response.
						if (jResult.has("name")) {
							name = jResult.getString("name");
						} else {
							name = null;
						}
						
						String formattedAddress;
						
						if (jResult.has("formatted_address")) {
							formattedAddress = jResult.getString("formatted_address");
						} else {
							formattedAddress = null;
						}
						
						onPlaceLoaded(name, formattedAddress);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
    }

    protected abstract void onPlaceLoaded(String name, String formattedAddress);

    protected void showLocation(Question questionItem, String name, String address) {
        Intent intent = new Intent(context, MingleShowLocationActivity.class);
        intent.putExtra("lat",              questionItem.lat);
        intent.putExtra("lng",              questionItem.lng);
        intent.putExtra("location_name",    name);
        intent.putExtra("location_address", address);
        context.startActivity(intent);
    }

    private int parseCategoryId(Uri uri) {
        String category_id = uri.getQueryParameter("category_id");
        if (!TextUtils.isEmpty(category_id)) {
            // A non-numeric value makes Integer.parseInt throw NumberFormatException, which is
            // caught neither here nor in returnValloonCard.
            return Integer.parseInt(category_id);
        } else {
            return -1;
        }
    }
    
    private String parseBid(Uri uri) {
        return uri.getQueryParameter("bid");
    }

    protected void playVideo(int videoKId, String videoId,
                             String thumbnailUrl,
                             ImageView thumbnailView,
                             View dummyThumbnailView) {
        if (NetworkUtils.isConnected(context)) {
            // A key id of 0 plays the clip through mingleVideo; any other id opens the watch
            // detail screen for that key. Offline, neither runs and a long toast is shown instead.
            if (videoKId == 0) {
                Navigator.mingleVideo((Activity) context,
                        videoId,
                        thumbnailUrl,
                        thumbnailView,
                        dummyThumbnailView);
            } else {
                Navigator.watchDetail((Activity) context, null, null, videoKId,
                        videoId,
                        thumbnailUrl,
                        thumbnailView,
                        dummyThumbnailView);
            }
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    protected boolean isVoteType(String type) {
        // True only for the exact string V; null or empty types give false.
        if (!TextUtils.isEmpty(type)) {
            return type.equals("V");

        } else {
            return false;
        }
    }
}
