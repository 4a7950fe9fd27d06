/*
 * Supplies pages for a ViewPager that shows the featured cards as a seemingly endless loop.
 * Whenever there are items, getCount reports LOOP_COUNT, and instantiateItem maps each page
 * position back to a real item by modulo, inflating a new page view for it every time. Each page
 * carries its card id as a tag, so the shared onClick can open the detail screen for that card.
 * setFeaturedItems must be called before any page is created, because instantiateItem reads both
 * featuredItems and holders.
 */
package com.taldaro.mingle.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.taldaro.media.Navigator;
import com.taldaro.mingle.MingleCategoryUtil;
import com.taldaro.model.MingleCard;
import com.taldaro.travalloon.R;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;

public class FeaturedPagerAdapter extends PagerAdapter implements View.OnClickListener {
    // Large page count so the featured pager appears to loop
    private static final int LOOP_COUNT = 100000;
    private Context context;
    private LayoutInflater inflater;

    private ArrayList<MingleCard> featuredItems;
    private int count = 0;
    /**
     * One slot per featured item, shared by every looped position that maps to that item. Its
     * wrapper is overwritten on each instantiation, so the slot only holds the latest view for its
     * item.
     */
    private FeaturedHolder[] holders;

    public FeaturedPagerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    public MingleCard getFeaturedItem(int position) {
        return featuredItems.get(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Wraps the large page position onto the real list: with 3 items, position 7 maps to item
        // 1.
        final int sort = position % featuredItems.size();
        final MingleCard item = getFeaturedItem(sort);
        final View view = inflater.inflate(R.layout.mingle_featured_item, container, false);

        if (holders[sort] == null) {
            holders[sort] = new FeaturedHolder();
        }

        holders[sort].wrapper = view;
        // The Integer id stored here is cast back to int in onClick.
        holders[sort].wrapper.setTag(item.id);
        holders[sort].wrapper.setOnClickListener(this);
        holders[sort].image = view.findViewById(R.id.iv_mingle_featured_image);
        Baskia.load(context, holders[sort].image, item.featured_image_url, MingleCategoryUtil.getPlaceHolderRes(item.type));

        container.addView(holders[sort].wrapper);
        return holders[sort].wrapper;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Works because instantiateItem returns the page view itself as the key object.
        return view.equals(object);
    }

    @Override
    public void onClick(View v) {
        Navigator.startAskDetailActivity(context, (int) v.getTag());
    }

    public void setFeaturedItems(ArrayList<MingleCard> items) {
        if (items != null) {
            // An empty list gives 0 pages. A null list is ignored and leaves the previous items,
            // count and holders in place.
            count = items.size() > 0 ? LOOP_COUNT : 0;
            featuredItems = items;
            // Rebuilt for every new list, so slot indexes always match the new item indexes.
            holders = new FeaturedHolder[items.size()];
        }
    }

    private static class FeaturedHolder {
        public ImageView image;
        public View wrapper;
    }
}
