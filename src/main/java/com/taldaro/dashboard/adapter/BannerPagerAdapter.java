/*
 * Feeds a ViewPager with banner pages that seem to loop without end: it reports a huge page count
 * and maps each position onto the banner list with a modulo. Each page is inflated fresh, but
 * references to its views are stored in a three-slot pool indexed by position modulo three.
 * setImmersive, setZoomable and setScrollTop use that pool to update the pages built most
 * recently. Pinch-zoom start and stop are forwarded as events on the event bus. setBanners must
 * give a count that matches the list before pages are built, because getPageTitle and
 * instantiateItem both divide by that count.
 */
package com.taldaro.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.taldaro.event.EventBus;
import com.taldaro.m.model.ViewSettings;
import com.taldaro.model.BannerImage;
import com.taldaro.travalloon.R;
import com.taldaro.view.PinchZoomLayout;
import com.taldaro.view.ZoomFrameLayout;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter implements ZoomFrameLayout.ZoomListener {
    /**
     * With ViewPager's default of one offscreen page on each side, three slots cover the pages it
     * keeps. For example, position 7 goes to slot 1 and position 8 to slot 2.
     */
    private static final int POOL_SIZE = 3;
    private LayoutInflater inflater;
    private Context context;
    private BannerHolder[] holders;
    private ArrayList<BannerImage> banners;
    /**
     * Kept apart from banners.size() and used only as the modulo divisor. A zero count with a
     * non-empty list makes the modulo throw an ArithmeticException.
     */
    private int bannerCount;
    private boolean immersive = false;
    private boolean zoomable = false;
    /**
     * Half of the last value passed to setScrollTop. It is applied as translationY to every page,
     * including pages built later.
     */
    private int scrollOffset = 0;

    public BannerPagerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        holders = new BannerHolder[POOL_SIZE];
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE lets the user keep swiping in practice. With no banners, a single page
        // is shown with the default image.
        return hasImage() ? Integer.MAX_VALUE : 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (hasDescription()) {
            // For example, with bannerCount 4, position 10 gives index 2.
            int index = position % bannerCount;
            BannerImage image = banners.get(index);
            return image.desc;
        } else {
            return null;
        }
    }

    public boolean hasDescription() {
        return banners != null && banners.size() > 0;
    }

    public boolean hasImage() {
        return banners != null && banners.size() > 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The slot's holder is reused and its fields are overwritten, so each slot always points
        // at the newest page built for it.
        int index = position % POOL_SIZE;

        View wrapper = inflater.inflate(R.layout.dashboard_banner_item, container, false);

        if (null == holders[index]) {
            holders[index] = new BannerHolder();
        }

        holders[index].wrapper = wrapper;
        holders[index].zoomer = (PinchZoomLayout) wrapper.findViewById(R.id.banner_zoomer);
        holders[index].banner = (ImageView) wrapper.findViewById(R.id.banner_image);

        // Settings made before this page existed are applied here, so the new page matches the
        // pages already on screen.
        holders[index].wrapper.setTranslationY(scrollOffset);
        holders[index].zoomer.handleTouchEventSelf(immersive);
        holders[index].zoomer.setOnZoomListener(this);

        if (hasImage()) {
            int realPosition = position % bannerCount;
            BannerImage bannerImage = banners.get(realPosition);
            // The placeholder drawable is shown while the remote image loads.
            Baskia.load(context, holders[index].banner, bannerImage.url, R.drawable.dashboard_banner_placeholder);
        } else {
            holders[index].banner.setImageResource(R.drawable.dashboard_banner_default);
        }

        container.addView(holders[index].wrapper);
        return holders[index].wrapper;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the ViewPager drop and rebuild every page on notifyDataSetChanged,
        // so a new banner list takes effect.
        return POSITION_NONE;
    }

    public boolean isImmersive() {
        return immersive;
    }

    @Override
    public void onStartZoom() {
        EventBus.post(new ViewSettings.EnableHolder(true));
    }

    @Override
    public void onStopZoom() {
        EventBus.post(new ViewSettings.EnableHolder(false));
    }

    public void setBanners(int numBanners, ArrayList<BannerImage> bannerImages) {
        bannerCount = numBanners;
        banners = bannerImages;
    }

    /**
     * Turning immersive mode on or off also sets zoomable. Turning it off also calls disable() on
     * each pooled zoomer.
     */
    public void setImmersive(boolean enable) {
        immersive = enable;
        zoomable = enable;

        for (BannerHolder holder : holders) {
            if (holder != null) {
                holder.zoomer.handleTouchEventSelf(enable);

                if (!enable) {
                    holder.zoomer.disable();
                }
            }
        }
    }

    public void setScrollTop(int top) {
        // Integer division truncates: a top of 201 gives 100, and -3 gives -1.
        this.scrollOffset = top / 2;

        for (BannerHolder holder : holders) {
            if (null != holder) {
                View wrapper = holder.wrapper;

                if (null != wrapper) {
                    wrapper.setTranslationY(this.scrollOffset);
                }
            }
        }
    }

    public void setZoomable(boolean z) {
        // Acts only when the value changes. setImmersive also writes this flag, so the two calls
        // affect each other.
        if (zoomable != z) {
            zoomable = z;
            for (BannerHolder holder : holders) {
                if (holder != null) {
                    holder.zoomer.handleTouchEventSelf(z);
                }
            }
        }
    }

    private static class BannerHolder {
        public PinchZoomLayout zoomer;
        public ImageView banner;
        public View wrapper;
    }
}
