/*
 * Shows one page per Announcement in a ViewPager, inflating a new ImageView for each page. The
 * image loads through Baskia with a placeholder, and a tap opens the announcement through
 * Navigator. The list comes from setImagePaths, and the pager shows no pages until it is set.
 * Holder slots are shared by position modulo POOL_SIZE.
 */
package com.taldaro.dashboard.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.taldaro.media.Navigator;
import com.taldaro.model.Announcement;
import com.taldaro.travalloon.R;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;

public class NoticeBannerAdapter extends PagerAdapter {
    private static final int POOL_SIZE = 3;

    private LayoutInflater inflater;
    private Context context;

    private ArrayList<Announcement> items;
    private ImageHolder[] holders;

    public NoticeBannerAdapter(Context context) {

        this.context = context;
        inflater = LayoutInflater.from(context);

        holders = new ImageHolder[POOL_SIZE];
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager never calls instantiateItem before
        // setImagePaths has run.
        return null == items ? 0 : items.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Announcement item = items.get(position);
        // Positions share slots; for example, positions 1 and 4 both map to slot 1, and each call
        // overwrites that slot's image with the newly inflated view.
        int index = position % POOL_SIZE;

        ImageView bannerImage = (ImageView) inflater.inflate(R.layout.dashboard_notice_item, container, false);

        if (null == holders[index]) {
            holders[index] = new ImageHolder();
        }

        holders[index].image = bannerImage;

        Baskia.load(context, holders[index].image, items.get(position).banner_image, R.drawable.dashboard_banner_placeholder);

        // The announcement is captured when the page is built, but the image passed to Navigator
        // is read from the shared slot when the click happens.
        holders[index].image.setOnClickListener((v) -> Navigator.notice((Activity) context, item, holders[index].image));

        container.addView(holders[index].image);
        return holders[index].image;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key object is the ImageView that instantiateItem returned, so identity of
        // the view is enough.
        return view.equals(object);
    }

    public void setImagePaths(ArrayList<Announcement> urls) {
        // The list is stored as given; the ViewPager picks up a change only after
        // notifyDataSetChanged.
        items = urls;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {

        // POSITION_NONE makes the pager destroy and rebuild every page on each
        // notifyDataSetChanged, so new banners always replace the old ones.
        return PagerAdapter.POSITION_NONE;
    }

    private class ImageHolder {
        public ImageView image;
    }
}
