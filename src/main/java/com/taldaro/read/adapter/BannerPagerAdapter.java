/*
 * Supplies a ViewPager with banner pages, each an ImageView that Baskia.load fills from the given
 * image URL or, when that is empty, from a fixed default banner URL. Tapping a page opens the link
 * URL through ShareUtils.web if the device is connected, and otherwise shows a network error
 * toast. getLayoutParam is a separate static helper that sizes the pager's height from the screen
 * width to keep the banner's aspect ratio.
 */
package com.taldaro.read.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.taldaro.travalloon.R;
import com.taldaro.util.ShareUtils;
import com.taldaro.device.NetworkUtils;
import com.taldaro.wrapper.Baskia;

public class BannerPagerAdapter extends PagerAdapter {

    private static final String homeUrl = "http://www.bookshelf.example/";

    private static final String defaultBannerUrl = "http://cdn.bookshelf.example/publisher/image/banner/android_default_banner.jpg";

    private static final int[] bannerImages = new int[] {
            R.drawable.redeem_banner
    };

    private Context context;

    private String imageUrl;
    /**
     * Starts as homeUrl so that the one-argument constructor, which never sets it, still has a
     * link to open.
     */
    private String linkUrl = homeUrl;

    public BannerPagerAdapter(Context context, String imageUrl, String linkUrl) {
        super();
        this.context = context;
        this.imageUrl = imageUrl;
        // A null or empty link falls back to homeUrl, so the click handler gets a non-empty URL.
        this.linkUrl = TextUtils.isEmpty(linkUrl) ? homeUrl : linkUrl;
    }

    public BannerPagerAdapter(Context context) {
        super();
        this.context = context;
        this.imageUrl = null;
    }

    @Override
    public int getCount() {
        // The page count is the length of bannerImages, which holds one drawable, so the pager
        // shows a single page.
        return bannerImages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView iv = new ImageView(this.context);
        iv.setAdjustViewBounds(true);
        iv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if (TextUtils.isEmpty(imageUrl)) {
            Baskia.load(context, iv, defaultBannerUrl);
        } else {
            Baskia.load(context, iv, imageUrl);
        }

        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked when the page is tapped, not when it is built.
                if (NetworkUtils.isConnected(context)) {
                    ShareUtils.web(context, linkUrl);
                } else {
                    Toast.makeText(
                            context,
                            R.string.network_connection_error,
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so a page matches only its
        // own view.
        return view.equals(object);
    }

    public static ViewGroup.LayoutParams getLayoutParam(Context context, ViewPager pager) {
        // For example, a screen 1080 px wide gives 1080 * 570 / 1200 = 513 px of height, with
        // integer division dropping any fraction.
        int screenWidth = getScreenWidth(context);
        // banner keeps a 1200x570 aspect ratio
        int adjustedHeight = (screenWidth * 570) / 1200;
        // The pager's own LayoutParams object is changed in place and returned, so the caller
        // still has to apply it for the height to take effect.
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        params.height = adjustedHeight;
        return params;
    }

    private static int getScreenWidth(Context context) {
        // The context must be an Activity because it is cast to one to reach the window manager;
        // any other Context throws ClassCastException.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
}
